/*
 * Set-up for the tests and the start command, not app code: sends every request of the app's shared
 * client (Api.client) to the stand-in server, started in this JVM, keeping its paths; the app's own
 * URLs stay as written.
 */
package standin;

import android.provider.Settings;

import com.dorrolio.economics.webservice.Api;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

import org.robolectric.RuntimeEnvironment;

public final class AppRouting implements Interceptor {
    private final HttpUrl target;

    private AppRouting(HttpUrl target) {
        this.target = target;
    }

    /** Points Api.client at the stand-in (once) and returns the stand-in's base URL. */
    public static String routeApp() {
        // A device has an ANDROID_ID, which Api sends as "UUID"; Robolectric's host has none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "robolectric-device");
        String base = StandInServer.start();
        for (Interceptor interceptor : Api.client.interceptors()) {
            if (interceptor instanceof AppRouting) {
                return base;
            }
        }
        Api.client = Api.client.newBuilder().addInterceptor(new AppRouting(HttpUrl.get(base))).build();
        return base;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        HttpUrl url = chain.request().url().newBuilder()
                .scheme(target.scheme()).host(target.host()).port(target.port()).build();
        return chain.proceed(chain.request().newBuilder().url(url).build());
    }
}
