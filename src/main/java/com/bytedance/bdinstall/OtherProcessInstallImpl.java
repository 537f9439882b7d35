/*
 * Implements the install coordinator for a secondary process, mainly by forwarding install-info
 * changes to shared state. attach builds an InstallSession for the config's app id and registers
 * this object as its listener, requests the cdid, and registers a token receiver under the config
 * id. When the session reports changed install info, the info is written to the InstallManager
 * and, if an event bus has been set, published wrapped in a ConfigHolder. A separately stored
 * InstallResult backs getListener and getSessionId. The other coordinator methods do nothing here.
 */
package com.bytedance.bdinstall;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

import unnamed.EventBus;
import unnamed.ConfigHolder;
import unnamed.InstallCoordinator;
import unnamed.ServiceRegistry;

final class OtherProcessInstallImpl implements InstallSession.Listener, InstallCoordinator
{
    private InstallResult installInfo;
    /**
     * Null until setEventBus is called; change notifications are then written to the store but not
     * published.
     */
    private EventBus listener;
    private InstallManager installInfoStore;

    OtherProcessInstallImpl(InstallManager manager)
    {
        this.installInfoStore = manager;
        Logger2.info("OTHER PROCESS IMPL");
    }

    public void setEventBus(EventBus bus)
    {
        this.listener = bus;
    }

    @Override
    public void attach(InstallConfig config, ServerConfig server)
    {
        InstallSession session = new InstallSession(config.getAppId());
        session.setConfig(config);
        session.bind(config.getAppId(), this);
        CdidManager.getCdid(config);
        // Keyed by the config id as a string, so lookups must use the same
        // String.valueOf(config.getId()) key.
        ServiceRegistry.putService(TokenCallback.class, new DeviceTokenReceiver(config), String.valueOf(config.getId()));
    }
    
    @Override
    public void setConfig(ServerConfig server) {

    }

    @Override
    public void start() {

    }

    @Override
    public void reportEvent(Context context, Map<String, String> map, boolean firstFlag, boolean secondFlag) {

    }

    @Override
    public void init(Context context, ServerConfig server, long time, InstallCallback installcallback) {

    }

    @Override
    public boolean mergeHeader(JSONObject jsonobject) {
        return false;
    }

    @Override
    public void setListener(InstallResult info)
    {
        this.installInfo = info;
    }


    @Override
    public InstallResult getListener()
    {
        // The field is read once into a local so the null check and the getLoader call see the
        // same object.
        InstallResult info = installInfo;
        if(info == null)
            return null;
        else
            return info.getLoader();
    }

    @Override
    public String getSessionId()
    {
        InstallResult info = installInfo;
        if(info == null)
            return null;
        else
            return info.getSessionId();
    }

    @Override
    public void setListener(InstallResult info, String s)
    {
        Logger2.info((new StringBuilder()).append("install info changed : ").append(info).toString());
        // The store is updated before publishing, so bus subscribers see the manager already
        // holding the new info.
        installInfoStore.setCallback(info);
        EventBus bus = listener;
        if(bus != null)
            bus.publish(new ConfigHolder(info));
    }
}
