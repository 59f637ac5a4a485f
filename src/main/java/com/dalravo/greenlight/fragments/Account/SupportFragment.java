/*
 * Shows a support FAQ screen. Each time the view is created, it fetches FAQ groups from the
 * server, flattens them into one list and shows it in an expandable list. A "Contact us" button in
 * the top bar opens a support conversation through the imported Support library and logs the tap
 * to analytics. The faqs list and adapter are kept for the fragment's lifetime and refilled in
 * place when a response arrives.
 */
package com.dalravo.greenlight.fragments.Account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.activities.HomeActivity;
import com.dalravo.greenlight.adapters.ExpandableListAdapter;
import com.dalravo.greenlight.fragments.BaseFragment;
import com.dalravo.greenlight.manager.ApiClient;
import com.dalravo.greenlight.objects.Faq;
import com.dalravo.greenlight.objects.Group;
import com.dalravo.greenlight.objects.response.SupportResponse;
import com.dalravo.greenlight.utils.CommonMethod;
import com.dalravo.greenlight.views.NavigationTopBar;
import com.helpshift.support.Support;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SupportFragment extends BaseFragment {

    private NavigationTopBar navigationTopBar;
    private ExpandableListAdapter expandableListAdapter;
    private ArrayList<Faq> faqs;
    private ArrayList<Group> groups;
    private ExpandableListView expandList;

    public static SupportFragment newInstance() {
        // The arguments are an empty Bundle; nothing here reads them.
        Bundle bundle = new Bundle();
        SupportFragment fragment = new SupportFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onNavigationUpdate(NavigationTopBar navigationBar) {
        super.onNavigationUpdate(navigationBar);
        ((HomeActivity)getActivity()).removeRuleBelow(false);
        navigationBar.getLeftButton().setVisibility(View.VISIBLE);
        navigationBar.getTitle().setText("Support");
        // The button's text is green, and a tap opens the conversation for the current activity.
        navigationBar.addRightButton("Contact us", R.color.green_text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Support.showConversation(getActivity());
                CommonMethod.logFlurry("tapContactUS");
                logFirebaseEvent("TapContactUs");


            }
        });

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_support, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        expandList = (ExpandableListView) view.findViewById(R.id.expandList);
        navigationTopBar = new NavigationTopBar(findViewById(R.id.navigation_bar));
        onNavigationUpdate(navigationTopBar);
        // faqs and the adapter survive view recreation. The adapter is bound to the same faqs list
        // once, so later refills show through it after notifyDataSetChanged.
        if (faqs == null) {
            faqs = new ArrayList<>();

        }
        // The request is started before the adapter is created below. Its callback is delivered
        // later on the main thread, so the adapter exists by the time getListFaq uses it.
        callServiceGetFaq();
        if (expandableListAdapter == null) {
            expandableListAdapter = new ExpandableListAdapter(getContext());
            expandableListAdapter.setSupports(faqs);
        }

        expandList.setAdapter(expandableListAdapter);


    }


    private void callServiceGetFaq() {
        // The dialog is hidden in both callbacks, whether the call succeeds or fails.
        showProgressDialog(getContext());
        ApiClient.getService().getListSupport().enqueue(new Callback<SupportResponse>() {
            @Override
            public void onResponse(Call<SupportResponse> call, Response<SupportResponse> response) {
                hideProgressDialog();
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        groups = response.body().getGroups();
                        getListFaq();
                    } else if (response.body().getCode() < -1000) {
                        showAlert("Message", response.body().getErrorMessage(), getActivity());
                    }
                }
            }

            @Override
            public void onFailure(Call<SupportResponse> call, Throwable t) {
                hideProgressDialog();
            }
        });
    }

    /**
     * Rebuilds faqs in place from the groups, in group order. For example, groups holding 2 and 3
     * FAQs give 5 entries, with the first group's two first. The list object stays the same, so
     * the adapter that already holds it only needs notifying.
     */
    private void getListFaq(){
        faqs.clear();
        for (Group group : groups){
            faqs.addAll(group.getFaqs());
        }
        expandableListAdapter.setSupports(faqs);
        expandableListAdapter.notifyDataSetChanged();
    }



}
