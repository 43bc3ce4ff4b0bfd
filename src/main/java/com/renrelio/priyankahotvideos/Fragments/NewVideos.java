/*
 * Shows a scrolling list of new videos fetched page by page from an address that ends with a
 * stored time value. onCreateView reads that value from the videoshp preferences. It then sets up
 * pull-to-refresh, which reloads the first page through fetchData, and a scroll listener that
 * appends the next page through fetchDataPagination. Each request goes on the app-wide queue and
 * updates the views from its callbacks. The next-page token is kept in the static
 * AppConstant.pageTokenNew: fetchData sets it, every appended page replaces it, and pagination
 * relies on fetchData having already filled vlm and the adapter.
 */
package com.renrelio.priyankahotvideos.Fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrelio.priyankahotvideos.Adapters.VideoListAdapter;
import com.renrelio.priyankahotvideos.App;
import com.renrelio.priyankahotvideos.LandingActivity;
import com.renrelio.priyankahotvideos.Models.VideoListModel;
import com.renrelio.priyankahotvideos.R;
import com.renrelio.priyankahotvideos.Utils.AppConstant;
import com.renrelio.priyankahotvideos.Utils.EndlessRecyclerOnScrollListener;
import com.renrelio.priyankahotvideos.Utils.GsonUtils;
import com.renrelio.priyankahotvideos.Utils.Helper;
import com.renrelio.priyankahotvideos.Volley.CustomRequest;

import org.json.JSONObject;

public class NewVideos extends Fragment {
    /**
     * Set in onAttach, before onCreateView runs; the cast throws ClassCastException for any host
     * that is not a LandingActivity.
     */
    LandingActivity dat;
    String tag="Popular";
    RecyclerView videoListView;
    SwipeRefreshLayout swl;
    /**
     * First page plus all appended pages; null until a first response arrives, and onCreateView
     * fetches only while it is null.
     */
    VideoListModel vlm;
    ProgressBar pbar,listLoader;
    VideoListAdapter recyclerViewAdapter;
    /**
     * Stored time value read on each onCreateView; both fetch methods append it, so first and
     * later pages use the same value.
     */
    String date;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_activity,
                container, false);
        swl=(SwipeRefreshLayout)rootView.findViewById(R.id.swiper_ask);
        swl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without network the spinner stops at once and a toast is shown instead of a
                // request.
                if(Helper.isNetworkAvailable(getActivity())) {
                    swl.setRefreshing(true);
                    fetchData();
                }
                else {
                    swl.setRefreshing(false);
                    Toast.makeText(getActivity(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
                }

            }
        });
        TextView noNetTv=(TextView)rootView.findViewById(R.id.no_net_tv);
        pbar=(ProgressBar)rootView.findViewById(R.id.progress_bar);
        listLoader=(ProgressBar)rootView.findViewById(R.id.list_loader);
        videoListView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        videoListView.setLayoutManager(mLayoutManager);
        videoListView.setItemAnimator(new DefaultItemAnimator());
        // Rows that change are not animated.
        videoListView.getItemAnimator().setChangeDuration(0);
        videoListView.addOnScrollListener(new EndlessRecyclerOnScrollListener(getActivity(),mLayoutManager) {
            @Override
            public void onScrolledToEnd() {
                Helper.LocalLog(Helper.LogVerbose,tag,"Sam reached at end");
                // With no next-page token the last page is shown, and there is nothing to ask for.
                if(AppConstant.pageTokenNew==null)
                    return;
                if(Helper.isNetworkAvailable(getActivity())) {
                    listLoader.setVisibility(View.VISIBLE);
                    // Passing the stored token asks for the page after the last one appended.
                    fetchDataPagination(AppConstant.pageTokenNew);
                }
                else {
                    Toast.makeText(getActivity(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
                }
            }
        });

        SharedPreferences sharedPref = getActivity().getSharedPreferences("videoshp",getActivity().MODE_PRIVATE);
        // If LastTime was never saved, the default "0" is used, giving an address that ends in 0.
        date = sharedPref.getString("LastTime","0");
        if(Helper.isNetworkAvailable(getActivity()))
        {
            if (vlm==null) {
                noNetTv.setVisibility(View.GONE);
                fetchData();
            }
            else {
                // The held adapter is put on the new RecyclerView, so a recreated view shows the
                // earlier list without a request.
                videoListView.setAdapter(recyclerViewAdapter);
                pbar.setVisibility(View.GONE);
                swl.setVisibility(View.VISIBLE);
            }

        }
        else {
            // Without network nothing is fetched and the no-network text replaces the loader, even
            // when a list is already held in vlm.
            pbar.setVisibility(View.GONE);
            noNetTv.setVisibility(View.VISIBLE);
        }
        return rootView;
    }


    private void fetchData()
    {
        // No page token is added, so this always asks for the first page for the stored time
        // value.
        String newVideoUrl= AppConstant.baseUrl+AppConstant.newVideoUrl+date;
        Helper.LocalLog(Helper.LogVerbose,tag,"Sam newVideo ["+newVideoUrl+"]");
        CustomRequest jsonReq = new CustomRequest(Request.Method.GET,
                newVideoUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Helper.LocalLog(Helper.LogVerbose,tag,"Sam response ["+response+"]");
                // Replacing vlm drops appended pages, and the token reset from this response sends
                // the next scroll back to page two.
                vlm = GsonUtils.fromJson(response.toString(), VideoListModel.class);
                AppConstant.pageTokenNew=vlm.getNextPageToken();
                recyclerViewAdapter = new VideoListAdapter(getActivity(), vlm.getItems());
                // Stable ids have to be set before the adapter is attached, hence this order.
                recyclerViewAdapter.setHasStableIds(true);
                videoListView.setAdapter(recyclerViewAdapter);
                pbar.setVisibility(View.GONE);
                swl.setVisibility(View.VISIBLE);
                if(swl.isRefreshing())
                    swl.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure vlm, the adapter and the token are left as they were, so the current
                // list stays.
                pbar.setVisibility(View.GONE);
                if(swl.isRefreshing())
                    swl.setRefreshing(false);
                Helper.LocalLog(Helper.LogError, tag, "Sam response [" + error + "]");
            }
        });
        App.getInstance().addToRequestQueue(jsonReq);
    }
    private void fetchDataPagination(String pageToken)
    {
        // For date 0 and token abc the address is the base, the new-video path, 0, the
        // nextPageToken constant and abc.
        String newVideoUrl= AppConstant.baseUrl+AppConstant.newVideoUrl+date+AppConstant.nextPageToken+pageToken;
        Helper.LocalLog(Helper.LogVerbose,tag,"Sam newVideo ["+newVideoUrl+"]");
        CustomRequest jsonReq = new CustomRequest(Request.Method.GET,
                newVideoUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Helper.LocalLog(Helper.LogVerbose,tag,"Sam response ["+response+"]");
                VideoListModel vlm1 = GsonUtils.fromJson(response.toString(), VideoListModel.class);
                // A null token from the last page stops the scroll listener from asking again.
                AppConstant.pageTokenNew=vlm1.getNextPageToken();
                // New items go to the end of the held list before the adapter is told its data
                // changed.
                vlm.getItems().addAll(vlm1.getItems());
                recyclerViewAdapter.notifyDataSetChanged();
                listLoader.setVisibility(View.GONE);
                if(swl.isRefreshing())
                    swl.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the footer loader set visible by the scroll listener is hidden again.
                listLoader.setVisibility(View.GONE);
                Helper.LocalLog(Helper.LogError, tag, "Sam response [" + error + "]");
            }
        });
        App.getInstance().addToRequestQueue(jsonReq);
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        dat = (LandingActivity)activity;
    }

}
