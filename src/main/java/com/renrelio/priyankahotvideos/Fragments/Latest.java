/*
 * Shows a scrolling list of videos fetched page by page from the latest-videos address.
 * onCreateView sets up a pull-to-refresh handler that reloads the first page through fetchData,
 * and a scroll listener that appends the next page through fetchDataPagination once the list
 * reaches its end. Both send a request on the app-wide queue and update the views from its
 * callbacks. The next-page token is kept in the static AppConstant.pageTokenLatest: fetchData sets
 * it and every appended page replaces it. Pagination relies on fetchData having already filled vlm
 * and the adapter.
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

public class Latest extends Fragment {
    /**
     * Set in onAttach, which runs before onCreateView; the cast fails with ClassCastException if
     * the host is not a LandingActivity.
     */
    LandingActivity dat;
    String tag="Popular";
    RecyclerView videoListView;
    SwipeRefreshLayout swl;
    /**
     * Parsed first page plus every page appended after it; null until the first response, and
     * onCreateView uses that to decide whether to fetch.
     */
    VideoListModel vlm;
    /**
     * pbar covers the first load; listLoader shows only while a further page is on its way.
     */
    ProgressBar pbar,listLoader;
    VideoListAdapter recyclerViewAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_activity,
                container, false);
        swl=(SwipeRefreshLayout)rootView.findViewById(R.id.swiper_ask);
        swl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without network the spinner is stopped at once and a toast is shown, so no
                // request is sent.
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
                if(AppConstant.pageTokenLatest==null)
                    return;
                if(Helper.isNetworkAvailable(getActivity())) {
                    // The footer loader is hidden again when the page arrives or fails.
                    listLoader.setVisibility(View.VISIBLE);
                    // The stored token asks for the page that follows the last one appended.
                    fetchDataPagination(AppConstant.pageTokenLatest);
                }
                else {
                    Toast.makeText(getActivity(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
                }
            }
        });
        if(Helper.isNetworkAvailable(getActivity()))
        {
            // The first page is fetched only while no list is held. Once vlm is set, a recreated
            // view skips this request and shows that list.
            if (vlm==null) {
                noNetTv.setVisibility(View.GONE);
                fetchData();
            }
            else {
                // Reattaching the held adapter to the new RecyclerView brings back the earlier
                // list, appended pages included, without a request.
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
        // No page token is added, so this always asks for the first page.
        String latestVideoUrl= AppConstant.baseUrl+AppConstant.latestUrl;
        Helper.LocalLog(Helper.LogVerbose,tag,"Sam newPopularUrl ["+latestVideoUrl+"]");
        CustomRequest jsonReq = new CustomRequest(Request.Method.GET,
                latestVideoUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Helper.LocalLog(Helper.LogVerbose,tag,"Sam response ["+response+"]");
                // Replacing vlm drops any appended pages, and resetting the token from this
                // response makes the next scroll to the end ask for page two again.
                vlm = GsonUtils.fromJson(response.toString(), VideoListModel.class);
                AppConstant.pageTokenLatest=vlm.getNextPageToken();
                recyclerViewAdapter = new VideoListAdapter(getActivity(), vlm.getItems());
                // Stable ids must be set before the adapter is attached to a RecyclerView, which
                // is why this comes before setAdapter.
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
                // A failed request leaves vlm, the adapter and the token as they were, so a failed
                // refresh keeps the list on screen.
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
        // For a token abc the address is the base, the latest path, the nextPageToken constant and
        // abc, joined in that order.
        String latestVideoUrl= AppConstant.baseUrl+AppConstant.latestUrl+AppConstant.nextPageToken+pageToken;
        Helper.LocalLog(Helper.LogVerbose,tag,"Sam newPopularUrl ["+latestVideoUrl+"]");
        CustomRequest jsonReq = new CustomRequest(Request.Method.GET,
                latestVideoUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Helper.LocalLog(Helper.LogVerbose,tag,"Sam response ["+response+"]");
                VideoListModel vlm1 = GsonUtils.fromJson(response.toString(), VideoListModel.class);
                // A null token from the last page makes the scroll listener's null check stop
                // further requests.
                AppConstant.pageTokenLatest=vlm1.getNextPageToken();
                // New items are added to the end of the held list before the adapter is told its
                // data changed.
                vlm.getItems().addAll(vlm1.getItems());
                recyclerViewAdapter.notifyDataSetChanged();
                listLoader.setVisibility(View.GONE);
                if(swl.isRefreshing())
                    swl.setRefreshing(false);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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
