// Stand-in for the vendor OS framework's resource-change callback type (android.content.res,
// obfuscated name), which SDK 35 lacks. unnamed.SmartisanCompat only names it in a signature
// and reaches the real one by reflection on the vendor's devices.
package android.content.res;

public interface O000000o {
}
