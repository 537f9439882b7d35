/*
 * One redirect hop, exported by toJson; -1 and empty strings mean unset.
 */
package unnamed;

class RedirectInfo
{
    int code;
    String method;
    String url;
    boolean internal;

    RedirectInfo()
    {
        code = -1;
        method = "";
        url = "";
        internal = false;
    }
}
