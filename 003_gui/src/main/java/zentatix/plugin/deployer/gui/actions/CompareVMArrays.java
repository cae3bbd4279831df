package zentatix.plugin.deployer.gui.actions;

import java.util.Comparator;

/**
 * Orders String[] rows by index 3 then index 2 when firstRAM is true, otherwise index 2 then 3.
 * Values are whole numbers and compare by value.
 */
public class CompareVMArrays implements Comparator {

    private boolean firstRAM;

    public CompareVMArrays(boolean firstRAM) {
        this.firstRAM = firstRAM;
    }

    @Override
    public int compare(Object o1, Object o2) {
        String d1[] = (String[]) o1;
        String d2[] = (String[]) o2;

        int r;

        if (firstRAM) {
            r = Long.compare(Long.parseLong(d1[3]), Long.parseLong(d2[3]));
        } else {
            r = Long.compare(Long.parseLong(d1[2]), Long.parseLong(d2[2]));
        }

        if (r == 0) {
            if (firstRAM) {
                return Long.compare(Long.parseLong(d1[2]), Long.parseLong(d2[2]));
            } else {
                return Long.compare(Long.parseLong(d1[3]), Long.parseLong(d2[3]));
            }
        }

        return r;

    }
}
