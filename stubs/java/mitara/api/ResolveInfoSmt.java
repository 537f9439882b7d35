// Stand-in for the vendor OS API mitara.api.ResolveInfoSmt (OS SDK, not in any registry): vendor
// fields of a ResolveInfo. A framework without them has no search-package entries and no chosen
// priority. Only the members the tree calls.
package mitara.api;

import android.content.pm.ResolveInfo;

public class ResolveInfoSmt {
    private static final ResolveInfoSmt INSTANCE = new ResolveInfoSmt();

    public static ResolveInfoSmt getInstance() {
        return INSTANCE;
    }

    public boolean get_isSearchPackagesInfo(ResolveInfo info) {
        return false;
    }

    public int get_chosenPriority(ResolveInfo info) {
        return 0;
    }
}
