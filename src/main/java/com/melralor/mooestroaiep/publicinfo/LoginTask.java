/*
 * Sends the login, how-to-login and password-reset requests and turns each server reply into
 * preferences, screens or messages. executeTask records the action and routes to doLogin or
 * doHowToLogin, which call the mashup; the reply then comes back into mashupFinishedWithResponse,
 * which branches on that recorded action, so executeTask must run first. doLogin keeps the entered
 * username and password in fields so the login reply can store them. A successful login writes the
 * session fields to the app's private preferences and saves the career list. It then either starts
 * a BlockTask or opens HomeActivity.
 */
package com.melralor.mooestroaiep.publicinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.bloque.BlockTask;
import com.melralor.mooestroaiep.bloque.model.BlockFeatureModel;
import com.melralor.mooestroaiep.career.model.CareerModel;
import com.melralor.mooestroaiep.career.model.CareerVO;
import com.melralor.mooestroaiep.dynamicpass.DynamicPassActivity;
import com.melralor.mooestroaiep.dynamicpass.DynamicPassCFragment;
import com.melralor.mooestroaiep.home.HomeActivity;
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

public class LoginTask extends MelralorTask{

	/**
	 * Set only by doLogin and read back in the OK and FTL branches of the login reply.
	 */
	private String username;
	private String password;
	private String key;
	/**
	 * Set by executeTask; selects which reply key and branch mashupFinishedWithResponse uses.
	 */
	private Action action;
	
	public LoginTask(Context context, boolean withDialog) 
	{
	    super(context);
		// Without the flag no dialog is made here, which is why every dismiss below checks for
		// null first.
		if(withDialog){
			dialog = new ProgressDialog(context);
			dialog.setCancelable(false);
		}
	}
	
	/**
	 * Returns whatever callMashup returns; on false the dialog is closed here, since no reply will
	 * arrive to close it.
	 */
	public boolean doLogin(String mashupName, HashMap<String,Object> inputParams)
	{
		username = (String) inputParams.get("username");
	    password = (String) inputParams.get("password");
	    
		if (this.callMashup(mashupName, inputParams))
	    	return true;
		if (dialog != null)
	    	dialog.dismiss();
	    return false;
	}
	
	/**
	 * Serves both HOW_TO_LOGIN and RESET_PASSWORD, since neither needs the credentials kept by
	 * doLogin.
	 */
	public boolean doHowToLogin(String mashupName, HashMap<String,Object> inputParams)
	{
		if (this.callMashup(mashupName, inputParams))
			return true;
		if (dialog != null)
			dialog.dismiss();
		return false;
	}
	
	@Override
	public void mashupFinishedWithResponse(Object output) throws MelralorException 
	{
		super.mashupFinishedWithResponse(output);
		switch(action)
		{
		case LOGIN:
			try {
				// getJSONObject throws when the key is absent, so a reply without "loginResponse"
				// ends in the catch below with the default error toast.
				JSONObject loginJSON = this.response.getJSONObject("loginResponse");
				if(loginJSON!=null)
				{
					String status = loginJSON.getString("status");
					// "OK" logs in, "NOK" shows the server message, "FTL" sends the user to the
					// dynamic pass screen, and any other value gets the default error.
					switch(status)
					{
						case "OK":
							String rut = this.getStringFromJSON(loginJSON, "rut", "");
							String sessionId = this.getStringFromJSON(loginJSON, "sessionId", "");
							String userId = this.getStringFromJSON(loginJSON, "userId", "");
							String roleId = this.getStringFromJSON(loginJSON, "roleId", "");
							String userNC = getStringFromJSON(loginJSON, "userNC", "");
							// Absent fields fall back to their defaults: userToken to "NOMOODLE",
							// email and careerId to "-", policyStatus to "PENDING" and blockStatus
							// to "NO".
							String userToken = getStringFromJSON(loginJSON, "userToken", "NOMOODLE");
							String name = getStringFromJSON(loginJSON, "name", "");
							String shortname = getStringFromJSON(loginJSON, "shortname", "");
							String profile = getStringFromJSON(loginJSON, "profile", "");
							// userData arrives as a nested JSON object and is kept as a string.
							String userData = getJSONObjectFromJSON(loginJSON, "userData", "");
							String email = getStringFromJSON(loginJSON, "email", "-");
							String hasMoodleLogin = getStringFromJSON(loginJSON, "hasMoodleLogin", "");
							String careerId = getStringFromJSON(loginJSON, "careerId", "-");
							// Policy fields
							String policyStatus = getStringFromJSON(loginJSON, "policyStatus", "PENDING");
							String policyHtml = getStringFromJSON(loginJSON, "policyHtml", "");
							String policyUrl = getStringFromJSON(loginJSON, "policyUrl", "");
							String policyFullUrl = getStringFromJSON(loginJSON, "policyFullUrl", "");
							String userGA = getStringFromJSON(loginJSON, "userGA", "");
							String blockStatus = getStringFromJSON(loginJSON, "blockStatus", "NO");
							String aiepPortalURL = getStringFromJSON(loginJSON, "aiepPortalURL", "");
							// These three fields are read only when the key exists; otherwise the
							// defaults set just above are kept.
							String chatBotShow = "NO";
							if(loginJSON.has("chatBotShow")) {
								chatBotShow = getStringFromJSON(loginJSON, "chatBotShow", "NO");
							}
							String sede= "";
							if(loginJSON.has("sede")) {
								sede = getStringFromJSON(loginJSON, "sede", "");
							}
							String chatBotURL = "";
							if(loginJSON.has("chatBotURL")) {
								chatBotURL = getStringFromJSON(loginJSON, "chatBotURL", "");			
							}
							// optJSONArray gives null when "careersList" is absent, and
							// getListCareer turns that into an empty list.
							JSONArray careerArray = loginJSON.optJSONArray("careersList");
							List<CareerVO> listCareer = getListCareer(careerArray);			
														
							SharedPreferences preferences = this.getContext().getSharedPreferences(this.getContext().getPackageName(), Context.MODE_PRIVATE);
							SharedPreferences.Editor edit = preferences.edit();
							// The login flag stays false until the block check below decides
							// whether the session may proceed.
							edit.putBoolean("login", false);
							edit.putString("sessionId", sessionId);
							edit.putString("userId", userId);
							edit.putString("rut", rut);
							edit.putString("roleId", roleId);
							edit.putString("userNC", userNC);
							edit.putString("userToken", userToken);
							edit.putString("name", name);
							edit.putString("shortname", shortname);
							edit.putString("profile", profile);
							edit.putString("userData", userData);
							edit.putString("email", email);
							edit.putString("hasMoodleLogin", hasMoodleLogin);
							edit.putString("username", username);
							edit.putString("password", password);
							boolean isMultiprofile = false;
							// An empty roleId, including the "" default when the field is missing,
							// marks the user as multiprofile.
							if(roleId.equals("")){
								isMultiprofile=true;
							}
							edit.putBoolean("isMultiprofile", isMultiprofile); 
							// Save time
							edit.putLong("dailyLogin", new Date().getTime());
							edit.putString("careerId", careerId);
							edit.putString("chatBotURL", chatBotURL);
							// Policies fields
							edit.putString("policyHtml", policyHtml);
							edit.putString("policyUrl", policyUrl);
							edit.putString("policyFullUrl", policyFullUrl);
							edit.putString("policyStatus", policyStatus);
							edit.putString("userGA", userGA);
							edit.putString("chatBotShow", chatBotShow);
							edit.putString("sede", sede);
							edit.putString("blockStatus", blockStatus);
							edit.putString("aiepPortalURL", aiepPortalURL);
							edit.putBoolean("afterLogin", true);
							// The career list is stored under userId through CareerModel, separate
							// from these preferences.
							this.persistCareerList(userId, listCareer);
							edit.commit();
							// When the login came through the dynamic pass screen, that screen and
							// the public info activity are closed before moving on.
							if(DynamicPassCFragment.isVisible){
								DynamicPassCFragment.finishActivity();
								PublicInfoActivity.finishActivity();
							}
							// A blocked user keeps login false, and BlockTask then fetches the
							// block function through "bloqueMashup". Otherwise the block model is
							// cleared, login is set true and HomeActivity opens. The welcome
							// activity and the current one are then finished, which requires this
							// task's context to be an Activity.
							if(blockStatus.equals("YES")) {
								
								edit.putBoolean("login", false);
								edit.commit();
								BlockTask task = new BlockTask(getContext(), true);
								task.setKey("block");
								task.executeTask(Action.GET_BLOCK_FUNCTION, "bloqueMashup", new HashMap<String, Object>());
								
								
							} else { 
							BlockFeatureModel.getInstance().removeModel(); 
							edit.putBoolean("login", true);
							edit.commit();
							Intent intent = new Intent(this.getContext(), HomeActivity.class);	
							this.getContext().startActivity(intent);
							WelcomeActivity.finishActivity();
							((Activity)this.getContext()).finish();
							}
			
							
						break;
						case "NOK":
							if(DynamicPassCFragment.isVisible){
								DynamicPassCFragment.finishActivity();
							}
							// Uses the server's message when present, else the default error
							// string.
							String message = this.getStringFromJSON(loginJSON, "message", this.getContext().getString(R.string.defaultError));
							this.showToast(message);
						break;
						case "FTL":						
							// Only a subset of identity fields is stored, with login left false,
							// before handing over to DynamicPassActivity.
							String oUserId = this.getStringFromJSON(loginJSON, "userId", "");
							String oRoleId = this.getStringFromJSON(loginJSON, "roleId", "");
							String oUserNC = getStringFromJSON(loginJSON, "userNC", "");
							String oName = getStringFromJSON(loginJSON, "name", "");
							String oProfile = getStringFromJSON(loginJSON, "profile", "");
							
							SharedPreferences oPreferences = this.getContext().getSharedPreferences(this.getContext().getPackageName(), Context.MODE_PRIVATE);
							SharedPreferences.Editor oEdit = oPreferences.edit();
							oEdit.putBoolean("login", false);
							oEdit.putString("userId", oUserId);
							oEdit.putString("roleId", oRoleId);
							oEdit.putString("userNC", oUserNC);
							oEdit.putString("name", oName);
							oEdit.putString("profile", oProfile);
							oEdit.putString("username", username);
							oEdit.putString("password", password);
							oEdit.commit();
							Intent intentLogin = new Intent(this.getContext(), DynamicPassActivity.class);
							// The "detail" value under "dynamiPassInfo" is passed as a string. If
							// either key is missing, the catch shows the default error even though
							// the preferences above were already committed.
							intentLogin.putExtra("dynamicPassData", loginJSON.getJSONObject("dynamiPassInfo").get("detail").toString());
							this.getContext().startActivity(intentLogin);
							break;
						default:
							this.showToast(this.getContext().getString(R.string.defaultError));
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				this.showToast(this.getContext().getString(R.string.defaultError));
			}
		break;
		case HOW_TO_LOGIN: 
			try {
				JSONObject loginJSON = this.response.getJSONObject("helpResponse");
				if(loginJSON!=null)
				{
					String status = loginJSON.getString("status");
					
					switch(status)
					{
						case "OK":
							String information = loginJSON.getString("information");
							// The help text goes into the app-wide holder from which
							// HowToLoginFragment reads it.
							MelralorApp.getHowtologinvo().setInformation(information);
							Activity activity = (Activity)this.getContext();
							if(activity instanceof FragmentActivity)
							{
								FragmentManager fragmentmanager = ((FragmentActivity)activity).getSupportFragmentManager();
								FragmentTransaction transaction = fragmentmanager.beginTransaction();
								Fragment fragment = new HowToLoginFragment();
								transaction.replace(R.id.main_container, fragment);
								// Added to the back stack so Back returns to the previous screen,
								// and executePendingTransactions applies the swap at once.
								transaction.addToBackStack(null);
								transaction.commit();
								fragmentmanager.executePendingTransactions();
							}
						break;
						case "NOK":
							this.showToast(getStringFromJSON(loginJSON, "message", this.getContext().getString(R.string.defaultError)));
						break;
						default:
							this.showToast(this.getContext().getString(R.string.defaultError));
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				this.showToast(this.getContext().getString(R.string.defaultError));
			}
		break;
		case RESET_PASSWORD:
			try {
				JSONObject resetPasswordJSON = this.response.getJSONObject("recoveryPasswordResponse");
				if(resetPasswordJSON!=null)
				{
					String status = resetPasswordJSON.getString("status");
					switch(status)
					{
						case "OK":
							// The reset message is placed in the same holder, which
							// ResetPasswordAckFragment reads to fill its text view.
							String information = resetPasswordJSON.getString("message");
							MelralorApp.getHowtologinvo().setInformation(information);
							Activity activity = (Activity)this.getContext();
							if(activity instanceof FragmentActivity)
							{
								FragmentTransaction transaction = ((FragmentActivity)activity).getSupportFragmentManager().beginTransaction();
								Fragment fragment = new ResetPasswordAckFragment();
								transaction.replace(R.id.main_container, fragment);
								// Not added to the back stack; the ack screen's button pops back
								// to the "LOGIN" entry instead.
								transaction.commit();
							}
						break;
						case "NOK":
							this.showError = true;
							// A failed reset shows a dialog titled with the reset error string
							// instead of a toast.
							this.showAlert(getStringFromJSON(resetPasswordJSON, "message", this.getContext().getString(R.string.defaultError)), this.context.getString(R.string.reset_password_pop_up_error));
						break;
						default:
							this.showToast(this.getContext().getString(R.string.defaultError));
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				this.showToast(this.getContext().getString(R.string.defaultError));
			}
		break;
		}
	}
	
	@Override
	public void mashupFinishedWithError(Object output) throws MelralorException 
	{
		// Any transport or server error shows only the default error message.
		this.showToast(this.getContext().getString(R.string.defaultError));
		if (dialog != null)
			this.dialog.dismiss();
	}
	
	@Override
	public boolean executeTask(Action action, String urlKey, HashMap<String, Object> inputParams) {
		this.action = action;
		// Every branch sets showError; unknown actions call nothing. The method returns false
		// whatever the call's result.
		this.forceToResponse = true;
		switch(action)
		{
		case LOGIN:
			this.showError = true;
			this.doLogin(urlKey, inputParams);
		break;
		case HOW_TO_LOGIN:
			this.showError = true;
			this.doHowToLogin(urlKey, inputParams);
		break;
		case RESET_PASSWORD:
			this.showError = true;
			// The reset request needs only the plain mashup call, so it reuses doHowToLogin.
			this.doHowToLogin(urlKey, inputParams);
		break;
		default:
		break;
		}
		return false;
	}
	
	/**
	 * A null or empty array gives an empty list. Each element becomes a CareerVO whose four fields
	 * default to "".
	 */
	private List<CareerVO> getListCareer(JSONArray jsonArray){
		List<CareerVO> list = new ArrayList<CareerVO>();
		if(jsonArray != null && jsonArray.length() > 0){
			for(int i = 0; i < jsonArray.length(); i++){
				CareerVO careerVO = new CareerVO();
				JSONObject jsonObject = null;
				try {
					jsonObject = jsonArray.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				careerVO.setCareerId(getStringFromJSON(jsonObject, "careerId", ""));
				careerVO.setCareerName(getStringFromJSON(jsonObject, "careerName", ""));
				careerVO.setLmsTypeId(getStringFromJSON(jsonObject, "lmsTypeId", ""));
				careerVO.setYear(getStringFromJSON(jsonObject, "year", ""));
				list.add(careerVO);
			}
		}
		return list;
	}
	
	/**
	 * Stores the list under userId and then persists the model, so saved data matches the latest
	 * login.
	 */
	private void persistCareerList(String userId, List<CareerVO> listCareer){
		CareerModel.getInstance().setCareerList(userId, listCareer);
		CareerModel.getInstance().persistData();
	}

	
	/**
	 * The single button only closes the dialog.
	 */
	private void showAlert(String message, String title){
    	AlertDialog.Builder alert = new AlertDialog.Builder(this.context);
        alert.setMessage(message);
        alert.setTitle(title);
        alert.setPositiveButton(
                this.context.getString(R.string.reset_password_pop_up_accept),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {;}
                }
                );
        AlertDialog dialog = alert.create();
        dialog.show();
        // The positive button exists only once the dialog is shown, so its colour is set after
        // show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(this.getContext().getColor(R.color.action_bar_message));
	}
}
