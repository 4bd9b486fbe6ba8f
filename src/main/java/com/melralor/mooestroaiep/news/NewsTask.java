/*
 * Runs a news request for one key and applies the result to the shared NewsModel, and also to
 * NewsListFragment's static views when that fragment is showing the same key. executeTask decides
 * whether to start a request. The mashup callbacks then parse the response, refill the list
 * adapter, store and persist the list, and clear the per-key in-progress flag. setKey, and
 * setForceRefresh if needed, must be called before executeTask, because every model lookup and
 * view guard reads these fields. The in-progress flag is kept per key in NewsModel, so a task for
 * a key that is already loading only redisplays the spinner.
 */
package com.melralor.mooestroaiep.news;

import android.content.Context;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.news.model.NewsModel;
import com.melralor.mooestroaiep.news.model.NewsVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsTask extends MelralorTask {

    /**
     * When true, the call is made even if isTimeToRefresh reports the stored data as fresh;
     * executeTask also copies it into the inherited showError flag.
     */
    private boolean forceRefresh;
    private String key;

    public NewsTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(Action action, String mashupName, HashMap<String, Object> dataFields) {

        // True while a request for this key is pending. updateIsRefresh sets it when a call
        // starts, and each of the three finish callbacks below clears it. While it is set,
        // executeTask only restores the spinner and never starts a second call.
        boolean refresh = NewsModel.getInstance().getLastRefresh(key);
        showError = forceRefresh;
        forceToResponse = true;
        if (refresh) {
            showSwipeRefresh(true);
        } else {
            if (isTimeToRefresh(NewsModel.getInstance().getLastUpdate(key)) || forceRefresh) {
                // The spinner follows callMashup's result: on true the key is marked as loading
                // and the spinner stays on; on false the spinner is turned off.
                boolean sync = callMashup(mashupName, dataFields);
                if (sync) {
                    showSwipeRefresh(true);
                    updateIsRefresh(true);
                } else {
                    showSwipeRefresh(false);
                }
            }
        }
        // Returns false on every path.
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object mashupProxy) throws MelralorException {
        // The inherited handler runs before response is read below.
        super.mashupFinishedWithResponse(mashupProxy);
        showSwipeRefresh(false);
        if (response != null) {
            try {
                // Expected shape: {"responseNews": {"status": "OK" or "NOK", "list": [...],
                // "message": "..."}}. org.json throws JSONException when responseNews is absent,
                // and that exception is handled by the catch below.
                JSONObject responseNews = response.getJSONObject("responseNews");
                if (responseNews != null) {
                    String status = responseNews.getString("status");
                    switch (status) {
                        case "OK":
                            JSONArray responseArray = null;
                            // With no "list" key, responseArray stays null and getListNews returns
                            // an empty list, so the stored list for this key is replaced with an
                            // empty one.
                            if (responseNews.has("list")) {
                                responseArray = responseNews.getJSONArray("list");
                            }
                            final List<NewsVO> list = getListNews(responseArray);
                            // The adapter is rewritten only when the visible fragment shows this
                            // same key; the model below is updated in every OK case.
                            if (NewsListFragment.key.equals(key)) {
                                if (NewsListFragment.isVisible) {
                                    NewsListFragment.mAdapter.clear();
                                    for (NewsVO item : list) {
                                        NewsListFragment.mAdapter.add(item);
                                    }
                                    NewsListFragment.mAdapter.notifyDataSetChanged();
                                }
                            }
                            // Persisting here lets a fragment opened later read the new list from
                            // the model.
                            NewsModel.getInstance().setNewsList(key, list);
                            NewsModel.getInstance().persistData();
                            break;
                        case "NOK":
                            // For NOK, the server's message is shown, falling back to the
                            // defaultError string.
                            String message = getStringFromJSON(responseNews, "message",
                                    getContext().getString(R.string.defaultError));
                            showToast(message);
                            break;
                        default:
                            showToast(getContext().getString(R.string.defaultError));
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showToast(getContext().getString(R.string.defaultError));
            }
            // Runs for every non-null response, including NOK, unknown statuses and parse
            // failures.
            updateLastUpdate();
        }
        // Cleared even when response is null, so the next executeTask for this key calls again
        // instead of only showing the spinner.
        NewsModel.getInstance().setLastRefresh(key, false);
        NewsModel.getInstance().persistData();
    }

    @Override
    public void mashupFinishedWithError(Object mashupProxy) throws MelralorException {
        super.mashupFinishedWithError(mashupProxy);
        showSwipeRefresh(false);
        // The error path ends like the response path: spinner off, flag cleared and persisted.
        // Otherwise later tasks for this key would keep showing the spinner without calling.
        NewsModel.getInstance().setLastRefresh(key, false);
        NewsModel.getInstance().persistData();
    }

    @Override
    public void mashupNetworkError(Object mashupProxy) throws MelralorException {
        super.mashupNetworkError(mashupProxy);
        showSwipeRefresh(false);
        // Same cleanup as mashupFinishedWithError, for network failures.
        NewsModel.getInstance().setLastRefresh(key, false);
        NewsModel.getInstance().persistData();
    }

    /**
     * Maps each array entry to a NewsVO by reading title, desc, descriptionNoHtml, pubDate, img
     * and link, each with "" as default. A null array gives an empty list.
     */
    private ArrayList<NewsVO> getListNews(JSONArray responseArray) {
        ArrayList<NewsVO> items = new ArrayList<>();
        if (responseArray != null) {
            for (int i = 0; i < responseArray.length(); i++) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = responseArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                NewsVO item = new NewsVO();
                item.setTitle(getStringFromJSON(jsonObject, "title", ""));
                item.setDetail(getStringFromJSON(jsonObject, "desc", ""));
                item.setDetailNoHtml(getStringFromJSON(jsonObject, "descriptionNoHtml", ""));
                item.setDate(getStringFromJSON(jsonObject, "pubDate", ""));
                item.setImg(getStringFromJSON(jsonObject, "img", ""));
                item.setUrl(getStringFromJSON(jsonObject, "link", ""));
                items.add(item);
            }
        }
        // As a side effect, the empty-list placeholder is updated from the parsed count before the
        // adapter is filled.
        updateVisibilityList(items.size());
        return items;
    }

    private void updateLastUpdate() {
        if (NewsListFragment.key.equals(key)) {
            if (NewsListFragment.isVisible) {
                FragmentMelralor.updateLastUpdate(NewsModel.getInstance().getLastUpdate(key),
                        NewsListFragment.mActionBar);
            }
        }

    }

    private void updateVisibilityList(int count) {
        if (NewsListFragment.key.equals(key)) {
            if (NewsListFragment.isVisible) {
                FragmentMelralor.setVisibilityEmptyList(NewsListFragment.mEmptyList, count);
            }
        }
    }

    /**
     * Every view helper uses the same guards: the fragment's static key must equal this task's key
     * and the fragment must be flagged visible. Here the layout may also be null, because the
     * fragment clears it when its view is destroyed.
     */
    private void showSwipeRefresh(boolean isShown) {
        if (NewsListFragment.key.equals(key)) {
            if (NewsListFragment.isVisible) {
                if (NewsListFragment.mSwipeRefreshLayout != null) {
                    NewsListFragment.mSwipeRefreshLayout.setRefreshing(isShown);
                }
            }
        }
    }

    private void updateIsRefresh(boolean isRefresh) {
        NewsModel.getInstance().setLastRefresh(key, isRefresh);
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public void setKey(String key) {
        this.key = key;
    }

}
