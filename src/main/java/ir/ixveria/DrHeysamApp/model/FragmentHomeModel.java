/*
 * Fetches the home screen data object in one request and passes it to OnFragmentHomeDataListener,
 * or calls its fail method when the request fails.
 */
package ir.ixveria.DrHeysamApp.model;

import ir.ixveria.DrHeysamApp.model.net.Api;
import ir.ixveria.DrHeysamApp.model.net.ApiClient;
import ir.ixveria.DrHeysamApp.model.struct.StHomeData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentHomeModel {

    private OnFragmentHomeDataListener dataListener;


    public FragmentHomeModel(OnFragmentHomeDataListener dataListener) {
        this.dataListener = dataListener;
    }

    public void getDataHome() {

        Api api = ApiClient.getClient().create(Api.class);
        Call<StHomeData> call = api.getDataHome();
        call.enqueue(new Callback<StHomeData>() {
            @Override
            public void onResponse(Call<StHomeData> call, Response<StHomeData> response) {
                try {
                    // The body may be null for a non-2xx status. Only an exception from the
                    // listener or a failed request leads to onFragmentHomeFail.
                    dataListener.onFragmentHomeDataReceive(response.body());
                } catch (Exception e) {
                    dataListener.onFragmentHomeFail();
                }
            }

            @Override
            public void onFailure(Call<StHomeData> call, Throwable t) {
                dataListener.onFragmentHomeFail();

            }
        });
    }

    public interface OnFragmentHomeDataListener {

        void onFragmentHomeDataReceive(StHomeData dataFragmentHome);

        void onFragmentHomeFail();
    }
}
