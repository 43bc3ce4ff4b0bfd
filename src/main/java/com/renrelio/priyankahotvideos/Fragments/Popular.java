/*
 * Shows a scrolling list of popular videos fetched page by page. onCreateView sets up
 * pull-to-refresh, which reloads the first page through fetchData, and a scroll listener that
 * appends the next page through fetchDataPagination. The isRunning flag guards the two handlers:
 * each fetch sets it and both of its callbacks clear it. While it is set, the refresh and scroll
 * handlers show a wait toast instead of fetching. The next-page token is kept in the static
 * AppConstant.pageTokenPopular, set by fetchData and replaced by every appended page.
 */
package com.renrelio.priyankahotvideos.Fragments;

import android.app.Activity;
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

public class Popular extends Fragment {
    /**
     * Set in onAttach before onCreateView; the cast throws ClassCastException for a host that is
     * not a LandingActivity.
     */
    LandingActivity dat;
    String tag="Popular";
    RecyclerView videoListView;
    SwipeRefreshLayout swl;
    /**
     * First page plus appended pages; null until the first response, and onCreateView fetches only
     * while it is null.
     */
    VideoListModel vlm;
    ProgressBar pbar,listLoader;
    VideoListAdapter recyclerViewAdapter;
    /**
     * True from the start of a fetch until its success or error callback runs.
     */
    boolean isRunning;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_activity,
                container, false);
        swl=(SwipeRefreshLayout)rootView.findViewById(R.id.swiper_ask);
        swl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(Helper.isNetworkAvailable(getActivity())) {
                    swl.setRefreshing(true);
                    // If a load is still pending, the spinner that was just started is stopped
                    // again and the user is asked to wait, so a refresh does not start beside it.
                    if(!isRunning)
                        fetchData();
                    else {
                        swl.setRefreshing(false);
                        Toast.makeText(getActivity(), "Please wait...",
                                Toast.LENGTH_SHORT).show();
                    }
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
                if(AppConstant.pageTokenPopular==null)
                    return;
                if(Helper.isNetworkAvailable(getActivity())) {
                    // The footer loader is shown first and hidden again right away if a request is
                    // already running.
                    listLoader.setVisibility(View.VISIBLE);
                    if(!isRunning)
                        fetchDataPagination(AppConstant.pageTokenPopular);
                    else {
                        listLoader.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), "Please wait...",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(getActivity(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
                }
            }
        });
        if(Helper.isNetworkAvailable(getActivity()))
        {
            if (vlm==null) {
                noNetTv.setVisibility(View.GONE);
                fetchData();
            }
            else {
                // Reattaching the held adapter to the new RecyclerView restores the earlier list
                // without a request.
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
        // Set before the request is queued so that handlers running before the response see it.
        isRunning=true;
        String popularVideoUrl= AppConstant.baseUrl+AppConstant.popularUrl;
        Helper.LocalLog(Helper.LogVerbose,tag,"Sam newPopularUrl ["+popularVideoUrl+"]");
        CustomRequest jsonReq = new CustomRequest(Request.Method.GET,
                popularVideoUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Helper.LocalLog(Helper.LogVerbose,tag,"Sam response ["+response+"]");
                // Replacing vlm drops appended pages, and the token reset from this response makes
                // the next scroll ask for page two again.
                vlm = GsonUtils.fromJson(response.toString(), VideoListModel.class);
                AppConstant.pageTokenPopular=vlm.getNextPageToken();
                recyclerViewAdapter = new VideoListAdapter(getActivity(), vlm.getItems());
                // Stable ids must be set before the adapter is attached, hence this comes before
                // setAdapter.
                recyclerViewAdapter.setHasStableIds(true);
                videoListView.setAdapter(recyclerViewAdapter);
                pbar.setVisibility(View.GONE);
                swl.setVisibility(View.VISIBLE);
                if(swl.isRefreshing())
                    swl.setRefreshing(false);
                // Cleared last, after the views are updated, which frees both handlers to start a
                // new fetch.
                isRunning=false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // vlm, the adapter and the token are left unchanged, so a failed refresh keeps the
                // current list.
                pbar.setVisibility(View.GONE);
                if(swl.isRefreshing())
                    swl.setRefreshing(false);
                isRunning=false;
                Helper.LocalLog(Helper.LogError, tag, "Sam response [" + error + "]");
            }
        });
        App.getInstance().addToRequestQueue(jsonReq);
    }
    private void fetchDataPagination(String pageToken)
    {
        isRunning=true;
        // For token abc the address is the base, the popular path, the nextPageToken constant and
        // abc, in that order.
        String popularVideoUrl= AppConstant.baseUrl+AppConstant.popularUrl+AppConstant.nextPageToken+pageToken;
        Helper.LocalLog(Helper.LogVerbose,tag,"Sam newPopularUrl ["+popularVideoUrl+"]");
        CustomRequest jsonReq = new CustomRequest(Request.Method.GET,
                popularVideoUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Helper.LocalLog(Helper.LogVerbose,tag,"Sam response ["+response+"]");
                VideoListModel vlm1 = GsonUtils.fromJson(response.toString(), VideoListModel.class);
                // A null token from the last page makes the scroll listener's null check stop
                // further requests.
                AppConstant.pageTokenPopular=vlm1.getNextPageToken();
                // New items go to the end of the held list before the adapter is told its data
                // changed.
                vlm.getItems().addAll(vlm1.getItems());
                recyclerViewAdapter.notifyDataSetChanged();
                listLoader.setVisibility(View.GONE);
                if(swl.isRefreshing())
                    swl.setRefreshing(false);
                isRunning=false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing the flag lets the next scroll to the end try again; the footer loader
                // is hidden.
                listLoader.setVisibility(View.GONE);
                isRunning=false;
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
