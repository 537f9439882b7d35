/*
 * Routes calls arriving through CallRouter.CallHandler.dispatch to a network implementation by
 * numeric type, but only after checking a required permission for this process. Types 196609,
 * 196610 and 196611 unpack an Object[] from value and call requestPost, requestGet or
 * requestDownload with the URL taken from s. Other types fall through to the superclass.
 * Subclasses supply the three request methods and use the closeStream helpers to close streams
 * without handling IOException.
 */
package com.bytedance.mobsec.matrix.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.probe.ContextHolder;
import app.probe.CallRouter;
import app.probe.NativeBridge;

public abstract class NetCallDispatcher extends CallRouter.CallHandler {


    @Override
    public Object dispatch(int type, int i, long l, String s, Object value) throws Throwable {
        String[] perms = new String[] {
                (String) NativeBridge.call(0x01000001, 0, 0, "", new byte[]{})
        };
        // Requests are only served when every required permission is granted
        boolean hasPermission = true;
        // A failure to get the context or to check a permission counts as denied, so dispatch
        // returns null instead of throwing.
        try {
            Context context = ContextHolder.getInstance().getContext();
            int permissionCheck = -1;
            for (int i1 = 0; i1 < perms.length; i1++) {
                permissionCheck = context.checkPermission(perms[i1], Process.myPid(), Process.myUid());
                // The loop stops at the first permission that is not granted.
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    hasPermission = false;
                    break;
                }
            }
        } catch (Throwable e) {
            hasPermission = false;
        }

    // When denied, every type returns null, including types the superclass would handle.
    if (!hasPermission) { return null; }
        switch (type) {
            case 196609:

                // value must be {reqData, token, extra}; a shorter array or wrong element types
                // throw from dispatch.
                Object[] params = (Object[]) value;
                byte[] reqData = (byte[]) params[0];
                String tk = (String) params[1];
                String exh = (String) params[2];
                return requestPost(s, reqData, tk, exh);

            case 196610:
                // value must be {token, extra}.
                Object[] args = (Object[]) value;
                String token = (String) args[0];
                String extra = (String) args[1];
                return requestGet(s, token, extra);

            case 196611:
                // value must be {downloadPath, extra}.
                Object[] downloadArgs = (Object[]) value;
                String path = (String) downloadArgs[0];
                String extraData = (String) downloadArgs[1];
                return requestDownload(s, path, extraData);
        }

        return super.dispatch(type, i, l, s, value);
    }

    public abstract Object[] requestGet(String url, String token, String extra);

    public abstract Object[] requestPost(String url, byte[] reqData, String token, String extra);

    public abstract Object[] requestDownload(String url, String path, String extra);


    /**
     * Closes quietly: a null stream is ignored and an IOException from close is swallowed.
     */
    protected void closeStream(InputStream inputStream) {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException exception) {
            String tag = (String) NativeBridge.call(0x01000001, 0, 0, "", new byte[]{});
        }

    }

    protected void closeStream(OutputStream os) {
        try {
            if (os != null) {
                os.close();
            }
        } catch (IOException e) {
            String tag = (String) NativeBridge.call(0x01000001, 0, 0, "", new byte[]{});
        }
    }
}
