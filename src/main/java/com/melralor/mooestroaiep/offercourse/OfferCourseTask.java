/*
 * Fetches offered courses and diplomas, either as lists or as a single detail, through a mashup
 * call, and sends the results to the list fragments or a detail screen. executeTask decides for
 * each action whether to call the mashup or to reuse data cached under the current key in
 * OfferCourseModel and OfferCourseDetailModel. The mashupFinished and network-error callbacks then
 * parse the JSON, update the models and the UI, and clear the pending flags. List UI updates go
 * through static members of the two list fragments, so results reach a list only when its static
 * key equals this task's key. The key, the progress dialog and the matching list fragment must be
 * set before executeTask runs.
 */
package com.melralor.mooestroaiep.offercourse;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task que trabaja intercambiando datos entre el Mashup y la lista de Ofertas de cursos
 */
public class OfferCourseTask extends MelralorTask {
	private Fragment fragment;
	/**
	 * Cache key for both models, and the value compared against each list fragment's static key.
	 */
	private String key;
	/**
	 * Stored by executeTask so the later callbacks know which response shape to parse and which UI
	 * to update.
	 */
	private Action action;
	/**
	 * When true, the list actions call the mashup even if isTimeToRefresh says no, and it also
	 * drives the inherited showError.
	 */
	private boolean forceRefresh;
	private boolean forceToRefresh = false;
	/**
	 * loadOfferCourse uses this to reach the hosting activity's FragmentManager, so it must be set
	 * before a course detail is requested.
	 */
	OfferCourseListFragment offerCourseListFragment;
	/**
	 * loadDiploma uses this to reach the hosting activity's FragmentManager, so it must be set
	 * before a diploma detail is requested.
	 */
	OfferCourseDiplomaListFragment offerCourseDiplomaListFragment;
	/**
	 * Shown while a detail request is running and dismissed on its response or error; the detail
	 * actions dereference it directly.
	 */
	private ProgressDialog mProgressDialog;

	public OfferCourseTask(Context context) {
		super(context);

	}

	@Override
	public boolean executeTask(Action action, String mashupName, HashMap<String, Object> params) {
		this.action = action;
		showError = forceRefresh;
		switch (action) {
			case GET_OFFER_COURSE_LIST:
				Date lastUpdate = OfferCourseModel.getInstance().getLastUpdate(key);
				// The last-refresh flag is set by updateIsRefresh(true) when a call starts and
				// cleared on any response or error. True here therefore means a request for this
				// key is still pending, so only the spinner is shown and no second call is made.
				if (OfferCourseModel.getInstance().getLastRefresh(key)) {
					showSwipeRefresh(true);
				} else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
					// A true result means the call is underway, so the spinner stays on and the
					// pending flag is raised; a false result turns the spinner off.
					boolean callMashupResult = callMashup(mashupName, params);
					if (callMashupResult) {
						showSwipeRefresh(true);
						updateIsRefresh(true);
					} else {
						showSwipeRefresh(false);
					}
				}
				break;
			// Same flow as the course list, but the UI calls are routed to the diploma list
			// fragment.
			case GET_DIPLOMA_LIST:
				Date lastUpdateDiploma = OfferCourseModel.getInstance().getLastUpdate(key);
				if (OfferCourseModel.getInstance().getLastRefresh(key)) {

					showSwipeRefresh(true);

				} else if (isTimeToRefresh(lastUpdateDiploma) || forceRefresh) {
					boolean callMashupResult = callMashup(mashupName, params);
					if (callMashupResult) {

						showSwipeRefresh(true);
						updateIsRefresh(true);
					} else {
						showSwipeRefresh(false);
					}

				}
				break;
			case GET_COURSE_DETAIL:
				Date lastUpdateOfferCourse = OfferCourseDetailModel.getInstance().getLastUpdate(key);
				// Si el curso existe en el mapa, enviamos los datos y ya no llamamos
				// al mashup
				if (isTimeToRefresh(lastUpdateOfferCourse) || forceToRefresh) {
					boolean callMashupResult = callMashup(mashupName, params);
					if (callMashupResult) {

						mProgressDialog.show();
					} else {

						mProgressDialog.dismiss();
					}

				} else {
					loadOfferCourse();
				}
				break;
			case GET_DIPLOMA_DETAIL:
				Date lastUpdateDiploDetail = OfferCourseDetailModel.getInstance().getLastUpdate(key);
				// Si el curso existe en el mapa, enviamos los datos y ya no llamamos
				// al mashup
				if (isTimeToRefresh(lastUpdateDiploDetail) || forceToRefresh) {
					boolean callMashupResult = callMashup(mashupName, params);
					if (callMashupResult) {

						mProgressDialog.show();
					} else {

						mProgressDialog.dismiss();
					}

				} else {
					loadDiploma();
				}
				break;
			default:
				break;
		}

		// Returns false on every path; the outcome arrives through the callbacks instead.
		return false;
	}

	/**
	 * Metodo al que retorna el mashup actualizado con la respuesta del Json
	 * 
	 * @param result
	 */

	@Override
	public void mashupFinishedWithResponse(Object result) throws MelralorException {
		super.mashupFinishedWithResponse(result);
		// response is inherited and filled by the super call. When it is null, only the list
		// actions get cleanup, in the else branch at the end.
		if (null != response) {
			switch (action) {
				case GET_OFFER_COURSE_LIST:

					try {
						// org.json's getJSONObject throws JSONException when the wrapper key is
						// missing, which reaches the catch below and shows the generic error
						// toast.
						JSONObject courseentry = response.getJSONObject("coursesOffersGetListResponse");
						JSONArray coursesArray = null;
						// "ERR" matches neither OK nor NOK, so a null entry falls through to the
						// default branch.
						String status = "ERR";
						if (null != courseentry) {
							coursesArray = courseentry.optJSONArray("list");
							status = courseentry.getString("status");
						}

						// Si la conexion tuvo exito entonces
						switch (status) {
							case "OK":
								List<OfferCourseVO> list = getCourseList(coursesArray);
								// The list is stored under key and the model saved before any UI
								// work.
								persistData(list);
								// The adapter is refilled only when the visible list fragment
								// shows this same key; otherwise the static updateAdapter flag is
								// raised instead. For example, an empty "list" clears the adapter
								// and passes 0 to setVisibilityEmptyList.
								if (OfferCourseListFragment.key.equals(key) && OfferCourseListFragment.isVisible) {
									OfferCourseListFragment.mAdapter.clear();
									for (OfferCourseVO course : list) {
										OfferCourseListFragment.mAdapter.add(course);
									}
									OfferCourseListFragment.setVisibilityEmptyList(list.size());
								} else {
									OfferCourseListFragment.updateAdapter = true;
								}

								break;
							case "NOK":
								// On NOK the server's "message" is shown, with the default error
								// string as the fallback.
								showToast(getStringFromJSON(courseentry, "message", getContext().getString(R.string.defaultError)));
								break;
							default:
								showToast(getContext().getString(R.string.defaultError));
								break;
						}


					} catch (JSONException e) {
						e.printStackTrace();
						showToast(getContext().getString(R.string.defaultError));
					}
					// These steps run whatever the status or parse outcome. The spinner stops, the
					// pending flag is cleared and the model is saved again so the cleared flag
					// persists, and then updateLastUpdate runs.
					showSwipeRefresh(false);
					updateIsRefresh(false);
					OfferCourseModel.getInstance().persistData();
					updateLastUpdate();
					break;
				// Mirrors the course-list branch, using the diploma fragment's static members.
				case GET_DIPLOMA_LIST:

					try {

						JSONObject courseentry = response.getJSONObject("coursesOffersGetListResponse");
						JSONArray diplomaArray = null;
						String status = "ERR";
						if (null != courseentry) {
							diplomaArray = courseentry.optJSONArray("list");
							status = courseentry.getString("status");
						}

						// Si la conexion tuvo exito entonces
						switch (status) {
							case "OK":
								List<OfferCourseVO> list = getCourseList(diplomaArray);
								persistData(list);

								if (OfferCourseDiplomaListFragment.key.equals(key) && OfferCourseDiplomaListFragment.isVisible) {
									OfferCourseDiplomaListFragment.mAdapter.clear();
									for (OfferCourseVO course : list) {
										OfferCourseDiplomaListFragment.mAdapter.add(course);
									}
									OfferCourseDiplomaListFragment.setVisibilityEmptyList(list.size());
								} else {
									OfferCourseDiplomaListFragment.updateAdapter = true;
								}

								break;
							case "NOK":
								showToast(getStringFromJSON(courseentry, "message", getContext().getString(R.string.defaultError)));
								break;
							default:
								showToast(getContext().getString(R.string.defaultError));
								break;
						}

					} catch (JSONException e) {
						e.printStackTrace();
						showToast(getContext().getString(R.string.defaultError));
					}
					showSwipeRefresh(false);
					updateIsRefresh(false);
					OfferCourseModel.getInstance().persistData();
					updateLastUpdate();
					break;
				case GET_COURSE_DETAIL:
					// Dismissed before parsing so the dialog closes even when the JSON is bad.
					mProgressDialog.dismiss();
					try {
						JSONObject courseentry = response.getJSONObject("coursesOffersGetDetailResponse");
						JSONObject detailCourse = null;
						String status = "ERR";
						if (null != courseentry) {
							status = courseentry.getString("status");
							// detailCourse stays null when "detail" is absent, even if status is
							// OK.
							if (courseentry.has("detail")) {
								detailCourse = courseentry.getJSONObject("detail");
							}
						}

						// Si la conexion tuvo exito entonces
						switch (status) {
							case "OK":
								// Each field defaults to an empty string. The detail is cached
								// under key, and loadOfferCourse then opens the screen from that
								// cache.
								OfferCourseDetailVO courses = new OfferCourseDetailVO();
								courses.setSchool(getStringFromJSON(detailCourse, "school", ""));
								courses.setDuration(getStringFromJSON(detailCourse, "duration", ""));
								courses.setTitle(getStringFromJSON(detailCourse, "title", ""));
								courses.setCompetitions(getStringFromJSON(detailCourse, "competitions", ""));
								courses.setModules(getStringFromJSON(detailCourse, "modules", ""));
								courses.setQuantityModules(getStringFromJSON(detailCourse, "quantity_modules", ""));
								courses.setSchoolId(getStringFromJSON(detailCourse, "schoolId", ""));
								courses.setType(getStringFromJSON(detailCourse, "type", ""));
								courses.setPresentation(getStringFromJSON(detailCourse, "presentation", ""));
								OfferCourseDetailModel.getInstance().setOfferCourseDetailVO(key, courses);
								loadOfferCourse();
								break;
							case "NOK":
								showToast(getStringFromJSON(courseentry, "message", getContext().getString(R.string.defaultError)));
								break;
							default:
								showToast(getContext().getString(R.string.defaultError));
								break;
						}

					} catch (JSONException e) {
						e.printStackTrace();
						showToast(getContext().getString(R.string.defaultError));
					}
					// The detail model's refresh flag is cleared and saved after every parsed
					// detail response, whatever its status.
					OfferCourseDetailModel.getInstance().setLastRefresh(key, false);
					OfferCourseDetailModel.getInstance().persistData();
					break;
				// Same as the course detail branch, but navigation goes through loadDiploma.
				case GET_DIPLOMA_DETAIL:
					mProgressDialog.dismiss();
					try {
						JSONObject diplomaentry = response.getJSONObject("coursesOffersGetDetailResponse");
						JSONObject detailDiploma = null;
						String status = "ERR";
						if (null != diplomaentry) {
							status = diplomaentry.getString("status");
							if (diplomaentry.has("detail")) {
								detailDiploma = diplomaentry.getJSONObject("detail");
							}
						}

						// Si la conexion tuvo exito entonces
						switch (status) {
							case "OK":
								OfferCourseDetailVO diploma = new OfferCourseDetailVO();
								diploma.setSchool(getStringFromJSON(detailDiploma, "school", ""));
								diploma.setDuration(getStringFromJSON(detailDiploma, "duration", ""));
								diploma.setTitle(getStringFromJSON(detailDiploma, "title", ""));
								diploma.setCompetitions(getStringFromJSON(detailDiploma, "competitions", ""));
								diploma.setModules(getStringFromJSON(detailDiploma, "modules", ""));
								diploma.setQuantityModules(getStringFromJSON(detailDiploma, "quantity_modules", ""));
								diploma.setSchoolId(getStringFromJSON(detailDiploma, "schoolId", ""));
								diploma.setType(getStringFromJSON(detailDiploma, "type", ""));
								diploma.setPresentation(getStringFromJSON(detailDiploma, "presentation", ""));
								OfferCourseDetailModel.getInstance().setOfferCourseDetailVO(key, diploma);
								loadDiploma();
								break;
							case "NOK":
								showToast(getStringFromJSON(diplomaentry, "message", getContext().getString(R.string.defaultError)));
								break;
							default:
								showToast(getContext().getString(R.string.defaultError));
								break;
						}

					} catch (JSONException e) {
						e.printStackTrace();
						showToast(getContext().getString(R.string.defaultError));
					}
					OfferCourseDetailModel.getInstance().setLastRefresh(key, false);
					OfferCourseDetailModel.getInstance().persistData();
					break;
				default:
					break;
			}
		} else if (Action.GET_OFFER_COURSE_LIST.equals(action) || Action.GET_DIPLOMA_LIST.equals(action)) {
			showSwipeRefresh(false);
			updateIsRefresh(false);
			OfferCourseModel.getInstance().persistData();
		}
	}

	@Override
	public void mashupFinishedWithError(Object result) throws MelralorException {
		// List actions get the same cleanup as a null response; detail actions only close the
		// progress dialog.
		super.mashupFinishedWithError(result);
		if (Action.GET_OFFER_COURSE_LIST.equals(action) || Action.GET_DIPLOMA_LIST.equals(action)) {
			showSwipeRefresh(false);
			updateIsRefresh(false);
			OfferCourseModel.getInstance().persistData();
		} else if (Action.GET_COURSE_DETAIL.equals(action) || Action.GET_DIPLOMA_DETAIL.equals(action)) {
			hideProgressBar();
		}
	}

	@Override
	public void mashupNetworkError(Object result) throws MelralorException {
		// Network failures are handled exactly like mashup errors.
		super.mashupNetworkError(result);
		if (Action.GET_OFFER_COURSE_LIST.equals(action) || Action.GET_DIPLOMA_LIST.equals(action)) {
			showSwipeRefresh(false);
			updateIsRefresh(false);
			OfferCourseModel.getInstance().persistData();
		} else if (Action.GET_COURSE_DETAIL.equals(action) || Action.GET_DIPLOMA_DETAIL.equals(action)) {
			hideProgressBar();
		}
	}

	/**
	 * Maps each array row to an OfferCourseVO, and a null array yields an empty list. A row that
	 * cannot be read as an object is logged and left null for the getStringFromJSON calls.
	 */
	private List<OfferCourseVO> getCourseList(JSONArray coursesArray) {
		List<OfferCourseVO> list = new ArrayList<>();
		if (null != coursesArray) {
			for (int i = 0; i < coursesArray.length(); i++) {
				OfferCourseVO course = new OfferCourseVO();
				JSONObject row = null;
				try {
					row = coursesArray.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The row's "name" field becomes the title.
				course.setTitle(getStringFromJSON(row, "name", ""));
				course.setDuration(getStringFromJSON(row, "duration", ""));
				// An empty presentation is stored as a dash: "" becomes "-", while "Online" is
				// kept as is.
				if (getStringFromJSON(row, "presentation", "").isEmpty()) {
					course.setPresentation("-");

				} else {
					course.setPresentation(getStringFromJSON(row, "presentation", ""));

				}
				course.setSchool(getStringFromJSON(row, "school", ""));
				course.setCourseID(getStringFromJSON(row, "courseId", ""));
				list.add(course);
			}
		}
		return list;
	}

	/**
	 * Acts only for the list actions, and only when the visible fragment shows this key, so a
	 * response for another key leaves the shown list's display alone.
	 */
	private void updateLastUpdate() {
		if (Action.GET_OFFER_COURSE_LIST == action) {
			if (OfferCourseListFragment.key.equals(key) && OfferCourseListFragment.isVisible) {
				OfferCourseListFragment.updateLastUpdate(getContext());
			}
		} else if (Action.GET_DIPLOMA_LIST == action) {
			if (OfferCourseDiplomaListFragment.key.equals(key) && OfferCourseDiplomaListFragment.isVisible) {
				OfferCourseDiplomaListFragment.updateLastUpdate(getContext());
			}
		}
	}

	/**
	 * While the fragment is visible, the spinner is changed only for a matching key. While it is
	 * hidden, the spinner is set regardless of key, and a null layout is skipped in both cases.
	 */
	private void showSwipeRefresh(boolean show) {
		if (Action.GET_OFFER_COURSE_LIST == action) {
			if (OfferCourseListFragment.isVisible) {
				if (OfferCourseListFragment.key.equals(key) && OfferCourseListFragment.mSwipeRefreshLayout != null) {
					OfferCourseListFragment.mSwipeRefreshLayout.setRefreshing(show);
				}
			} else {
				if (OfferCourseListFragment.mSwipeRefreshLayout != null) {
					OfferCourseListFragment.mSwipeRefreshLayout.setRefreshing(show);
				}
			}
		} else if (Action.GET_DIPLOMA_LIST == action) {
			if (OfferCourseDiplomaListFragment.isVisible) {
				if (OfferCourseDiplomaListFragment.key.equals(key) && OfferCourseDiplomaListFragment.mSwipeRefreshLayout != null) {
					OfferCourseDiplomaListFragment.mSwipeRefreshLayout.setRefreshing(show);
				}

			} else {
				if (OfferCourseDiplomaListFragment.mSwipeRefreshLayout != null) {
					OfferCourseDiplomaListFragment.mSwipeRefreshLayout.setRefreshing(show);
				}
			}
		}
	}

	/**
	 * Replaces the cached list for key and then writes the whole model out.
	 */
	private void persistData(List<OfferCourseVO> list) {
		OfferCourseModel.getInstance().setofferCourseList(key, list);
		OfferCourseModel.getInstance().persistData();
	}

	/**
	 * This flag is the pending marker read at the start of executeTask.
	 */
	private void updateIsRefresh(boolean refresh) {
		OfferCourseModel.getInstance().setLastRefresh(key, refresh);
	}

	private void hideProgressBar() {
		// Shared by both error callbacks for the detail actions.
		mProgressDialog.dismiss();
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	public ProgressDialog getmProgressDialog() {
		return mProgressDialog;
	}

	public void setmProgressDialog(ProgressDialog mProgressDialog) {
		this.mProgressDialog = mProgressDialog;
	}

	public void setOfferCourseListFragment(OfferCourseListFragment offerCourseListFragment) {
		this.offerCourseListFragment = offerCourseListFragment;
	}

	public OfferCourseListFragment getOfferCourseListFragment() {
		return offerCourseListFragment;
	}

	/**
	 * Mostrar el detalle del curso
	 */
	private void loadOfferCourse() {

		// A fragment with no activity has no FragmentManager to use, so navigation is skipped
		// while the detail stays cached.
		if (offerCourseListFragment.getActivity() == null) {
			return;
		}
		FragmentManager manager = offerCourseListFragment.getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		Bundle bundle = new Bundle();
		// The detail fragment gets the cached VO and the key as serializable arguments under these
		// two names.
		bundle.putSerializable("com.melralor.mooestroaiep.content", OfferCourseDetailModel.getInstance().getOfferCourseDetailVO(key));
		bundle.putSerializable("com.melralor.mooestroaiep.key", key);
		OfferCourseDetailFragment offerCourseDetailFragment = new OfferCourseDetailFragment();
		offerCourseDetailFragment.setArguments(bundle);
		// Replaces the contents of main_container and pushes the change onto the back stack, so
		// Back returns to the list.
		transaction.replace(R.id.main_container, offerCourseDetailFragment);
		// Commit and add to backStack
		transaction.addToBackStack(null);
		transaction.commit();
		// Applies the committed transaction right away instead of waiting for a later main-loop
		// pass.
		manager.executePendingTransactions();
	}

	/**
	 * Mostrar el detalle del diploma
	 */
	private void loadDiploma() {

		// Same navigation as loadOfferCourse, but through the diploma list fragment's activity.
		if (offerCourseDiplomaListFragment.getActivity() == null) {
			return;
		}
		FragmentManager manager = offerCourseDiplomaListFragment.getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putSerializable("com.melralor.mooestroaiep.content", OfferCourseDetailModel.getInstance().getOfferCourseDetailVO(key));
		bundle.putSerializable("com.melralor.mooestroaiep.key", key);
		OfferCourseDetailFragment offerCourseDetailFragment = new OfferCourseDetailFragment();
		offerCourseDetailFragment.setArguments(bundle);
		transaction.replace(R.id.main_container, offerCourseDetailFragment);
		// Commit and add to backStack
		transaction.addToBackStack(null);
		transaction.commit();
		manager.executePendingTransactions();
	}

	public OfferCourseDiplomaListFragment getOfferCourseDiplomaListFragment() {
		return offerCourseDiplomaListFragment;
	}

	public void setOfferCourseDiplomaListFragment(OfferCourseDiplomaListFragment offerCourseDiplomaListFragment) {
		this.offerCourseDiplomaListFragment = offerCourseDiplomaListFragment;
	}
}
