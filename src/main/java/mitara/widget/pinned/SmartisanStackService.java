/*
 * Static entry points for stack calls on the activity manager and window manager services, all
 * going through one reflective helper. am and wm fetch the service proxy and pass it to call,
 * which looks the method up by name and exact parameter types and invokes it. Failures that come
 * from the lookup or from the service itself reach callers as a RemoteException: a missing method,
 * wrong arguments, a null service, or a RemoteException thrown inside the method. Any other
 * exception thrown inside the method is rethrown unchecked.
 */
package mitara.widget.pinned;

import android.app.ActivityManagerNative;
import android.app.ISmartisanStackListener;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.view.WindowManagerGlobal;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The vendor "Smartisan stack" calls of the activity and window manager services. They are
 * members of the vendor's IActivityManager / IWindowManager and are reached by name; a framework
 * without them answers with a RemoteException, as an absent service would.
 */
final class SmartisanStackService {

    /**
     * No instances; every member is static.
     */
    private SmartisanStackService() {
    }

    private static Object call(Object service, String name, Class<?>[] types, Object... args) throws RemoteException {
        try {
            // getMethod finds only public methods and needs the exact parameter types, so int and
            // float use their primitive classes; a null service throws here and becomes a
            // RemoteException below.
            Method method = service.getClass().getMethod(name, types);
            return method.invoke(service, args);
        } catch (InvocationTargetException e) {
            // Unwraps the service's own RemoteException so callers get the same exception a direct
            // call would throw.
            if (e.getCause() instanceof RemoteException) {
                throw (RemoteException) e.getCause();
            }
            // Thrown from inside a catch clause, so the sibling catch below does not turn it into
            // a RemoteException.
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException | RuntimeException e) {
            // A missing method, an access failure, wrong arguments or a null service all look to
            // callers like an unreachable service.
            throw new RemoteException("no " + name + " in this framework");
        }
    }

    private static Object am(String name, Class<?>[] types, Object... args) throws RemoteException {
        return call(ActivityManagerNative.getDefault(), name, types, args);
    }

    private static Object wm(String name, Class<?>[] types, Object... args) throws RemoteException {
        return call(WindowManagerGlobal.getWindowManagerService(), name, types, args);
    }

    static void registerSmartisanStackListener(ISmartisanStackListener listener) throws RemoteException {
        am("registerSmartisanStackListener", new Class<?>[] {ISmartisanStackListener.class}, listener);
    }

    static void exitSmatisanStack(int animType) throws RemoteException {
        am("exitSmatisanStack", new Class<?>[] {int.class}, animType);
    }

    static void resetWhenNewTask() throws RemoteException {
        // An empty type array matches only the no-argument method.
        am("resetWhenNewTask", new Class<?>[0]);
    }

    static boolean moveTaskToSmatisanStack(int taskId) throws RemoteException {
        // A null or non-Boolean result counts as false.
        return Boolean.TRUE.equals(am("moveTaskToSmatisanStack", new Class<?>[] {int.class}, taskId));
    }

    static void checkedPinningCurrentTask() throws RemoteException {
        am("checkedPinningCurrentTask", new Class<?>[0]);
    }

    static void unbindCoverFromSmatisanStack() throws RemoteException {
        wm("unbindCoverFromSmatisanStack", new Class<?>[0]);
    }

    static Bitmap screenShotSmatisanStack() throws RemoteException {
        // A null result passes through as null.
        return (Bitmap) wm("screenShotSmatisanStack", new Class<?>[0]);
    }

    static void setSmatisanStackY(float y) throws RemoteException {
        wm("setSmatisanStackY", new Class<?>[] {float.class}, y);
    }
}
