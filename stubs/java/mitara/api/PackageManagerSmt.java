// Stand-in for the vendor OS API mitara.api.PackageManagerSmt (OS SDK, not in any registry): the
// vendor's chooser statistics. This host keeps none: nothing is recommended and updates are
// dropped. Only the members the tree calls.
package mitara.api;

import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PackageManagerSmt {
    private static final PackageManagerSmt INSTANCE = new PackageManagerSmt();

    public static PackageManagerSmt getInstance() {
        return INSTANCE;
    }

    public void updateChosenActivities(PackageManager pm, String component, int priority) {
    }

    public List<String> getRecommendedPackages(PackageManager pm, Intent intent) {
        return new ArrayList<String>();
    }
}
