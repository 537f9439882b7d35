/*
 * Builds install parameters and picks the identifier provider: DeviceIdsProvider unless the server
 * config reports BOE, in which case SecondaryIdProvider. A ConfigProvider registered for the app
 * id may then substitute its own instance through resolve. The result is registered as the
 * IdProvider3 for that app id, replacing any earlier one.
 */
package unnamed;

import android.content.Context;

public class IdInitializer extends BaseIdInitializer {
    public static void initIds(Context context, com.bytedance.bdinstall.ServerConfig serverConfig, com.bytedance.bdinstall.InstallConfig installConfig) {
        InstallParams params = buildParams(context, serverConfig, installConfig);

        IdProvider3 idProvider;
        if (!serverConfig.isBoe()) {
            idProvider = new DeviceIdsProvider(context, params);
        } else {
            idProvider = new SecondaryIdProvider(context, params);
        }

        final ConfigProvider configProvider = ServiceRegistry.getService(ConfigProvider.class, installConfig.getAppId());
        IdProvider3 idProvider3;
        if (null != configProvider) {
            idProvider3 = configProvider.resolve(IdProvider3.class, idProvider);
        } else {
            idProvider3 = idProvider;
        }
        // Callers read the provider back with ServiceRegistry.getService using the same app id.
        ServiceRegistry.putService(IdProvider3.class, idProvider3, installConfig.getAppId());
    }
}
