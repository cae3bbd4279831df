package zentatix.plugin.servermanager.network.utils;

/**
 * IP address helpers.
 */
public class IP {

    /**
     * True for a dotted IPv4 address: four numbers from 0 to 255, as "192.168.1.10".
     */
    public static boolean isIP(String address) {
        String[] parts = address.split("\\.", -1);
        if (parts.length != 4) return false;
        for (String part : parts) {
            if (!part.matches("[0-9]{1,3}") || Integer.parseInt(part) > 255) return false;
        }
        return true;
    }
}
