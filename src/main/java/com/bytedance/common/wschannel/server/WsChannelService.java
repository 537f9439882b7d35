/*
 * Keys registered apps by channel id alone, so two apps sharing a channel id get one key.
 */
package com.bytedance.common.wschannel.server;

import com.bytedance.common.wschannel.app.IWsApp;

/**
 * The websocket channel service's bookkeeping of registered apps.
 */
class WsChannelService {
    /** Apps are keyed by their channel id. */
    static int getAppKey(IWsApp app) {
        return app.getChannelId();
    }
}
