package unnamed;

/**
 *  TelephonyInfoProvider继承
 */

abstract class BaseDeviceInfo {

}
