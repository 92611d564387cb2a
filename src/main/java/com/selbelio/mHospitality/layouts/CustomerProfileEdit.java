package com.selbelio.mHospitality.layouts;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.R;
import com.selbelio.mHospitality.services.CustomerShow;
import com.selbelio.mHospitality.services.CustomerUpdate;
import com.selbelio.mHospitality.services.Login;
import com.selbelio.mHospitality.services.LoginTest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the signed-in guest's profile: the form is filled from CustomerShow and sent with
 * CustomerUpdate. Opened from CustomerProfile's edit action (flag "profile_edit").
 */
public class CustomerProfileEdit extends Fragment
{

	// GUI Elements
	ProgressBar mProgress;
	TextView nickname,email;
	EditText name,surname,dob;
	Spinner gender,nationality;
	CheckBox social;
	RelativeLayout layout_2;

	CustomerShow customer;
	CustomerUpdate update;

	Login loginObject;

	Objects.CustomerProfile profile;
	Objects.Generic status;

	Objects.LoginAttempt log;
	Objects.LoginAttempt object;

	Dialog overlayDialog;

	// gender codes by spinner position: "0" not set, "1" male, "2" female
	String[] GENDERS = {"0", "1", "2"};
	ArrayList<String> gender_list = new ArrayList<String>();
	// index 0 is the hint, sent as ""
	ArrayList<String> nationality_list = new ArrayList<String>();

	public CustomerProfileEdit()
	{

	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
			View rootView = inflater.inflate(R.layout.profile_edit, container, false);
			mProgress=(ProgressBar)rootView.findViewById(getResources().getIdentifier("loader", "id", getActivity().getPackageName()));
			mProgress.setVisibility(View.GONE);

			layout_2=(RelativeLayout)rootView.findViewById(getResources().getIdentifier("layout", "id", getActivity().getPackageName()));
			layout_2.setBackgroundResource(getResources().getIdentifier("bg_service", "drawable", getActivity().getPackageName()));

			nickname=(TextView)rootView.findViewById(getResources().getIdentifier("nickname", "id", getActivity().getPackageName()));
			email=(TextView)rootView.findViewById(getResources().getIdentifier("email", "id", getActivity().getPackageName()));
			name=(EditText)rootView.findViewById(getResources().getIdentifier("name", "id", getActivity().getPackageName()));
			surname=(EditText)rootView.findViewById(getResources().getIdentifier("surname", "id", getActivity().getPackageName()));
			dob=(EditText)rootView.findViewById(getResources().getIdentifier("dob", "id", getActivity().getPackageName()));
			social=(CheckBox)rootView.findViewById(getResources().getIdentifier("social", "id", getActivity().getPackageName()));
			gender=(Spinner)rootView.findViewById(getResources().getIdentifier("gender", "id", getActivity().getPackageName()));
			nationality=(Spinner)rootView.findViewById(getResources().getIdentifier("nationality", "id", getActivity().getPackageName()));

			gender_list.clear();
			gender_list.add(getString(R.string.profile_edit_gender));
			gender_list.add(getString(R.string.profile_edit_male));
			gender_list.add(getString(R.string.profile_edit_female));
			ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, gender_list);
			genderAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
			gender.setAdapter(genderAdapter);

			getNationalityList();
			ArrayAdapter<String> nationalityAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, nationality_list);
			nationalityAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
			nationality.setAdapter(nationalityAdapter);

			ActionBar actionBar = getActivity().getActionBar();
			actionBar.setTitle(Html.fromHtml("<font color='#"
					+ Loader.actionBarColorText
					+ "'>"
					+ getString(R.string.update_profile_title)
					+ "</font>"));

			actionBar.setDisplayHomeAsUpEnabled(true);
			customer=new CustomerShow();

			getActivity().setTitle(Html.fromHtml("<font color='#"
					+ Loader.actionBarColorText
					+ "'>"
					+ getString(R.string.update_profile_title)
					+ "</font>"));

			return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		if(getActivity().getActionBar().getNavigationMode()==ActionBar.NAVIGATION_MODE_TABS)
		{
			getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}

		// LoginTask, then LoginTask1 if a new login is needed, then GetProfile fills the form.
		if(!Loader.username.equalsIgnoreCase(""))
		{
			new LoginTask().execute();
		}

		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onDetach()
	{
		// Detaching this fragment also closes the host activity.
		getActivity().finish();
		super.onDetach();
	}

	/**
	 * The nationality hint, then every "long_title" of raw/nationality, as in AutoRegister.
	 */
	private void getNationalityList()
	{
		nationality_list.clear();
		nationality_list.add(getResources().getString(R.string.nationality_hint));
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(getResources().getIdentifier("raw/nationality", "raw", getActivity().getPackageName()))));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + " ");
			}
			JSONObject jObject = new JSONObject(sb.toString());
			JSONArray nation = jObject.getJSONArray("nationality");
			for (int p = 0; p < nation.length(); p++) {
				nationality_list.add(nation.getJSONObject(p).getString("long_title"));
			}
			reader.close();
		} catch (IOException e) {
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public class GetProfile extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params)
		{
			profile=customer.runCustomerShow();
			return null;
		}

		@Override
		protected void onPreExecute()
		{
			mProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Void result)
		{
			mProgress.setVisibility(View.GONE);
			if(!Loader.exeption.equalsIgnoreCase(""))
			{
				try
				{
					Toast.makeText(getActivity(),Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				}
				catch(Resources.NotFoundException e)
				{
					e.printStackTrace();
				}
				Loader.exeption="";
			}
			else if(isAdded())
			{
				nickname.setText(profile.nickname);
				email.setText(profile.email);
				name.setText(profile.name);
				surname.setText(profile.surname);
				// dob is a year of birth
				dob.setText(profile.dob);
				social.setChecked(profile.social);

				// "0" means no gender and "1" MALE; every other value is FEMALE, as CustomerProfile
				// shows it
				if(profile.gender.equalsIgnoreCase("0") || profile.gender.equalsIgnoreCase(""))
					gender.setSelection(0);
				else if(profile.gender.equalsIgnoreCase("1"))
					gender.setSelection(1);
				else
					gender.setSelection(2);

				// a missing nationality comes back as "null" and selects the hint; a value not in
				// the list is added so that sending does not clear it
				int selected = 0;
				if(!profile.nationality.equalsIgnoreCase("null") && !profile.nationality.equalsIgnoreCase(""))
				{
					for(int i=1; i<nationality_list.size(); i++)
					{
						if(nationality_list.get(i).equalsIgnoreCase(profile.nationality))
							selected = i;
					}
					if(selected == 0)
					{
						nationality_list.add(profile.nationality);
						((ArrayAdapter<?>) nationality.getAdapter()).notifyDataSetChanged();
						selected = nationality_list.size() - 1;
					}
				}
				nationality.setSelection(selected);
			}
		}

	}

	/**
	 * Checks the stored session before loading the profile.
	 */
	public class LoginTask extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... arg0)
		{
			object=LoginTest.runLoginTest();
			return null;
		}

		@Override
		protected void onPreExecute()
		{
			mProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Void result)
		{
			mProgress.setVisibility(View.GONE);
			if(!Loader.exeption.equalsIgnoreCase(""))
			{
				try
				{
					if(getActivity()!=null)
						Toast.makeText(getActivity(),Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				}
				catch(Resources.NotFoundException e)
				{
					e.printStackTrace();
				}
				Loader.exeption="";
			}
			else
			{
				if(getActivity()==null)
					return;
				if(object.nor.equalsIgnoreCase("0"))
				{
					loginObject=new Login(Loader.settings.getString(Loader.USERNAME, ""),
							 Loader.settings.getString(Loader.PASSWORD, ""),
							 object.csrf,
							 Loader.globals.hotelId,
							 "android",
							 Loader.regID);

					new LoginTask1().execute();
				}
				else
				{
					if(Loader.SCREEN_ON)
					{
						Loader.showWelcomeMsg(getActivity(),layout_2);
					}

					new GetProfile().execute();
				}
			}
		}

	}

	public class LoginTask1 extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... arg0)
		{
			log=loginObject.runLogin();
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			if(!Loader.exeption.equalsIgnoreCase(""))
			{
				try
				{
					if(getActivity()!=null)
						Toast.makeText(getActivity(),Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				}
				catch(Resources.NotFoundException e)
				{
					e.printStackTrace();
				}
				Loader.exeption="";
			}
			else
			{
				if(getActivity()==null)
					return;
				if(Loader.SCREEN_ON)
				{
					Loader.showWelcomeMsg(getActivity(),layout_2);
				}

				new GetProfile().execute();
			}
		}

	}

	public class SendUpdate extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected void onPreExecute()
		{
			// taken from the form on the UI thread; the hint position sends no nationality
			update=new CustomerUpdate(name.getText().toString(),
					surname.getText().toString(),
					dob.getText().toString(),
					GENDERS[gender.getSelectedItemPosition()],
					social.isChecked() ? "on" : "",
					nationality.getSelectedItemPosition() == 0 ? "" : nationality_list.get(nationality.getSelectedItemPosition()));
			mProgress.setVisibility(View.VISIBLE);
			disableAnyInput(true);
		}

		@Override
		protected Void doInBackground(Void... arg0)
		{
			try
			{
				status=update.runCustomerUpdate();
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			mProgress.setVisibility(View.GONE);
			disableAnyInput(false);
			if(getActivity()==null)
			{
				Loader.exeption="";
				return;
			}
			if(!Loader.exeption.equalsIgnoreCase(""))
			{
				try
				{
					Toast.makeText(getActivity(),Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				}
				catch(Resources.NotFoundException e)
				{
					e.printStackTrace();
				}
				Loader.exeption="";
			}
			else if(status.nor.equalsIgnoreCase("1"))
			{
				// CustomerProfile reloads the profile when it resumes
				Toast.makeText(getActivity(), status.msg, Toast.LENGTH_LONG).show();
				getActivity().finish();
			}
			else if(status.nor.equalsIgnoreCase("3"))
			{
				Loader.showResult(getActivity(), status, Loader.DialogType.DOWN, "Profile");
			}
			else
			{
				Loader.showResult(getActivity(), status, Loader.DialogType.ERROR, "Profile");
			}
		}

	}

	/**
	 * true covers the screen with a Theme_Panel dialog that the back key can cancel. false
	 * dismisses the dialog from the last true call, so a true call must come first.
	 */
	public void disableAnyInput(boolean status)
	{
		if(status)
		{
			overlayDialog = new Dialog(getActivity(),
					android.R.style.Theme_Panel);
			overlayDialog.setCancelable(true);
			overlayDialog.show();
		}
		else
		{
			overlayDialog.dismiss();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(getResources().getIdentifier("send", "menu", getActivity().getPackageName()), menu);
		MenuItem item = menu.findItem(R.id.action_send);
		item.setIcon(getResources().getIdentifier("btn_send", "drawable", getActivity().getPackageName()));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled;
		int menuBtnId = getResources().getIdentifier("action_send", "id", getActivity().getPackageName());

		if (item.getItemId() == menuBtnId)
		{
			// name and surname are required
			if(name.getText().toString().equalsIgnoreCase("") || surname.getText().toString().equalsIgnoreCase(""))
			{
				missingMandatoryData();
			}
			else
			{
				new SendUpdate().execute();
			}
			handled = true;
		}
		else
		{
			handled = super.onOptionsItemSelected(item);
		}

	    return handled;
	}

	private void missingMandatoryData()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getResources().getText(R.string.profile_edit_missing_items))
				.setPositiveButton(
						getResources().getText(getResources().getIdentifier("btn_ok", "string", getActivity().getPackageName())),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		builder.create().show();
	}
}
