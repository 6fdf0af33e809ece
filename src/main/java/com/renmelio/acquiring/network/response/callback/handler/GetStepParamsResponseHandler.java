/*
 * Loads workflow step parameters and catalog items from a response into whichever screen asked for
 * them, then tells that screen to refresh. The converted parameter list goes to a static field of
 * CustomParams or RegisterAddon, or to WorkFlowRepository for Sign. For CustomParams and Sign the
 * catalogs are converted too and stored the same way, with the first catalog's items as the
 * current list. The UI call is posted through handler after the data is stored. Error responses
 * and network failures both lead to goBack.
 */
package com.renmelio.acquiring.network.response.callback.handler;

import android.app.Activity;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.CustomParams;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.RegisterAddon;
import com.renmelio.acquiring.activity.Sign;
import com.renmelio.acquiring.data.Item;
import com.renmelio.acquiring.data.Param;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.acquiring.network.response.GetStepParamsResponse;
import com.renmelio.acquiring.network.response.callback.AbstractCallbackReceiver;
import com.renmelio.acquiring.network.temp.WorkFlowCatalogItemToItemConverter;
import com.renmelio.acquiring.network.temp.WorkFlowParameterToParamConverter;
import com.renmelio.acquiring.workflow.WorkFlowRepository;
import com.renmelio.acquiring.workflow.data.WorkFlowElementsOfCatalog;
import com.renmelio.gui.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class GetStepParamsResponseHandler extends AbstractCallbackReceiver<GetStepParamsResponse> {
    private final WorkFlowParameterToParamConverter workFlowParameterToParamConverter = new WorkFlowParameterToParamConverter();

    private final WorkFlowCatalogItemToItemConverter workFlowCatalogItemToItemConverter = new WorkFlowCatalogItemToItemConverter();

    public GetStepParamsResponseHandler(Activity context, CustomProgressDialog dialog){
        super(context, dialog);
        repeatMessage = context.getString(R.string.request_params) + context.getString(R.string.repeat_message);
        // On a network failure the user sees the step-params timeout message and goBack runs, in
        // place of the superclass defaults.
        networkErrorMessage = context.getString(R.string.get_step_params_timeout_error);
        doOnNetworkError = goBack;
    }

    @Override
    public void onSuccess(GetStepParamsResponse response) {
        super.onSuccess(response);

        dialogClose();
        prolongSession(response.getSessionTimeout().intValue());
        // The cast assumes the converter returns an ArrayList. A null or empty result skips all
        // storing and the UI refresh, so the screen stays as it was.
        ArrayList<Param> params = (ArrayList<Param>) workFlowParameterToParamConverter.convert(response.getParameters());
        if(params != null && params.size() > 0){

            if (context instanceof CustomParams) {
                CustomParams.params = params;

            } else if (context instanceof RegisterAddon) {
                RegisterAddon.params = params;

            } else if(context instanceof Sign) {
                WorkFlowRepository.setParams(params);
            }

            // RegisterAddon receives parameters but no catalog items.
            if (context instanceof CustomParams || context instanceof Sign) {
                List<GetStepParamsResponse.WfElementsOfCatalog> elementsOfCatalogs = response.getItemsForAllCatalogs();
                List<WorkFlowElementsOfCatalog> workFlowElementsOfCatalogs = new ArrayList<>();
                // Each catalog is rebuilt with its name and converted items, in response order.
                // getItemsForAllCatalogs must not return null here.
                for (GetStepParamsResponse.WfElementsOfCatalog elementsOfCatalog : elementsOfCatalogs) {
                    List<Item> items = workFlowCatalogItemToItemConverter.convert(elementsOfCatalog.getItems());
                    WorkFlowElementsOfCatalog workFlowElementsOfCatalog = new WorkFlowElementsOfCatalog();
                    workFlowElementsOfCatalog.setItems(items);
                    workFlowElementsOfCatalog.setName(elementsOfCatalog.getName());
                    workFlowElementsOfCatalogs.add(workFlowElementsOfCatalog);
                }
                if (workFlowElementsOfCatalogs != null && workFlowElementsOfCatalogs.size() > 0) {
                    if (context instanceof CustomParams) {
                        // Catalog 0 becomes the selected item list and itemsAll keeps every
                        // catalog. For example, three catalogs give itemsAll a size of 3, with
                        // items taken from the first.
                        CustomParams.items = workFlowElementsOfCatalogs.get(0).getItems();
                        CustomParams.itemsAll = workFlowElementsOfCatalogs;
                    } else if (context instanceof Sign) {
                        WorkFlowRepository.setItems(workFlowElementsOfCatalogs.get(0).getItems());
                        WorkFlowRepository.setItemsAll(workFlowElementsOfCatalogs);
                    }
                }
            }

            // Posted after the static data is set, so fillForm and injectPhoneEmainView read the
            // new values. A context of any other type does nothing here.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(context instanceof CustomParams){
                        ((CustomParams)context).fillForm();
                    }else if(context instanceof RegisterAddon){
                        ((RegisterAddon)context).fillForm();
                    } else if(context instanceof Sign){
                        ((Sign)context).injectPhoneEmainView();
                    }
                }
            });
        }
    }

    @Override
    protected void onErrorResponse(final GetStepParamsResponse response) {
        Login.incMsgNum();
        // The session timeout is optional on errors, unlike the success path, which unboxes it
        // directly.
        if (response.getSessionTimeout() != null) {
            prolongSession(response.getSessionTimeout().intValue());
        }
        dialogClose();
        // Dismissing the error message runs goBack, the same outcome as a network failure.
        handler.post(new Runnable() {
            @Override
            public void run() {
                InternetReader.showBasicError(context, context.getString(R.string.error_code) +
                                response.getResultCode() + context.getString(R.string.error_message)
                                + response.getResultString(),
                        goBack);
            }
        });
    }
}
