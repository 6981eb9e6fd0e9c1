/*
 * Loads the list of parent categories from the server and passes it to
 * OnFragmentCategoryDataListener, calling the fail method when the request fails.
 */
package ir.ixveria.DrHeysamApp.model;

import ir.ixveria.DrHeysamApp.model.net.Api;
import ir.ixveria.DrHeysamApp.model.net.ApiClient;
import ir.ixveria.DrHeysamApp.model.struct.StParentCategory;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentCategoryModel {

    private OnFragmentCategoryDataListener dataListener;


    public FragmentCategoryModel(OnFragmentCategoryDataListener dataListener) {
        this.dataListener = dataListener;
    }

    public void getCategories() {

        Api api = ApiClient.getClient().create(Api.class);
        Call<ArrayList<StParentCategory>> call = api.getCategories();
        call.enqueue(new Callback<ArrayList<StParentCategory>>() {
            @Override
            public void onResponse(Call<ArrayList<StParentCategory>> call, Response<ArrayList<StParentCategory>> response) {

                try {
                    // A non-2xx status delivers a null list here instead of calling the fail
                    // method, so the listener must handle null. The catch only covers exceptions
                    // thrown by the listener itself.
                    dataListener.onFragmentCategoryDataReceive(response.body());
                } catch (Exception e) {
                    dataListener.onFragmentCategoryFail();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<StParentCategory>> call, Throwable t) {

                // Network errors and replies that could not be converted end up here.
                dataListener.onFragmentCategoryFail();

            }
        });

    }


    public interface OnFragmentCategoryDataListener {

        void onFragmentCategoryDataReceive(ArrayList<StParentCategory> arrayCategory);

        void onFragmentCategoryFail();
    }

}
