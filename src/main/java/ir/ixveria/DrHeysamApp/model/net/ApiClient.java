package ir.ixveria.DrHeysamApp.model.net;

import android.os.Handler;
import android.os.Looper;

import ir.ixveria.DrHeysamApp.R;
import ir.ixveria.DrHeysamApp.view.G;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static Retrofit retrofit = null;

    /**
     * The one Retrofit of the app, on the server named by the api_base_url setting; its answers
     * come on the main thread.
     */
    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(G.context.getString(R.string.api_base_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build();
        }
        return retrofit;
    }
}
