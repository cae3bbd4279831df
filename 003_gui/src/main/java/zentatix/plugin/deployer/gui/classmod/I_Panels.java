package zentatix.plugin.deployer.gui.classmod;

/**
 * Contiene los métodos para ir al panel siguiente y anterior dentro de las acciones de Zentatix.
 */
public interface I_Panels {
    /**
     * Método para ir al panel siguiente.
     */
    public void goNext();
    /**
     * Método para regresar al panel anterior.
     */
    public void goPrevious();
}
