/*
 * Shows a feedback questionnaire as an expandable list of question categories, collects answers
 * keyed by question id and sends them to a service. onResume starts LoginTask when Loader.username
 * is non-empty. That task checks the session, runs LoginTask1 to log in again if needed, and then
 * GetQuestionnaire loads the categories, seeds the answer maps and attaches ExpandListAdapter. Row
 * widgets write each answer into listResponse, and the send menu item validates those answers,
 * builds the answers list and runs SendFeedback. Each background task reads failures from the
 * shared Loader.exeption string and clears it after showing a toast.
 */
package com.selbelio.mHospitality.layouts;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.Loader.DialogType;
import com.selbelio.mHospitality.Objects;
import com.selbelio.mHospitality.Objects.Answer;
import com.selbelio.mHospitality.Objects.Generic;
import com.selbelio.mHospitality.Objects.Question;
import com.selbelio.mHospitality.Objects.QuestionCategory;
import com.selbelio.mHospitality.R;
import com.selbelio.mHospitality.services.FeedbackQuestionsCategories;
import com.selbelio.mHospitality.services.FeedbackReply;
import com.selbelio.mHospitality.services.Login;
import com.selbelio.mHospitality.services.LoginTest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * Views and resources are looked up by name through getIdentifier, which returns 0 when a name is
 * missing, so renamed layouts or ids fail only at runtime.
 */
public class FeedbackQuestions extends Fragment
{
	FeedbackQuestionsCategories feedbackQuestions;
	FeedbackReply feedbackReplay;
	/**
	 * Categories as returned by the service; the adapter binding and both validation loops walk
	 * this list in group and child order.
	 */
	ArrayList<QuestionCategory> listQuestions = new ArrayList<QuestionCategory>();
	/**
	 * Flattened list in which each category's placeholder entry precedes its questions; it is
	 * appended to on every load.
	 */
	ArrayList<Question> listFinal = new ArrayList<Question>();
	/**
	 * Question id to answer text: "" means unanswered, a rounded star count for rating rows, the
	 * radio button label for yes/no rows, or the typed text. Every id must be seeded before
	 * validation, because a missing key makes get return null.
	 */
	HashMap<String, String> listResponse = new HashMap<String, String>();
	/**
	 * Rebuilt by isFeedbackEmpty just before sending; SendFeedback hands exactly this list to
	 * FeedbackReply.
	 */
	ArrayList<Answer> answers = new ArrayList<Answer>();
	/**
	 * Question id to whole stars, 0 meaning not rated, used only to compute the overall average.
	 */
	HashMap<String, Integer> list_star = new HashMap<String, Integer>();
	/**
	 * Adapter data: the category list and, per category, a copy of its question list, both built
	 * by prepareListData.
	 */
	List<QuestionCategory> listDataHeader;
	HashMap<QuestionCategory, List<Question>> listDataChild;
	ProgressBar mProgress;
	ExpandableListView list;
	ArrayAdapter<QuestionCategory> adapter;
	/**
	 * Result of the last send; it is read only when Loader.exeption is empty.
	 */
	Generic status;
	/**
	 * A single holder shared by every row the adapter builds, so it only describes the row built
	 * most recently.
	 */
	ViewHolder holder;
	
	/**
	 * Read-only overall bar that shows the average of the non-zero per-question ratings.
	 */
	RatingBar stars;
	/**
	 * Scratch totals for that average; they are reset to 0 after each computation, so every rating
	 * change sums from scratch.
	 */
	int sum, ratedCount = 0;
	/**
	 * Set by disableAnyInput(true) and dismissed by disableAnyInput(false).
	 */
	Dialog overlayDialog;
	/**
	 * Bundle key under which newInstance stores the flag read in onCreateView.
	 */
	static String FLAG = "flag";
	String flag;
	RelativeLayout layout_2;
	
	Login loginObject;
	Objects.LoginAttempt object;
	Objects.LoginAttempt log;
	
	public FeedbackQuestions() {}
	
    /**
     * The only way shown to supply the arguments bundle; onCreateView reads it without a null
     * check, so the flag must be non-null.
     */
    public static FeedbackQuestions newInstance(String flag)
    {
    	FeedbackQuestions fragment = new FeedbackQuestions();
    	Bundle args = new Bundle();
    	args.putString(FLAG, flag);
    	fragment.setArguments(args);
        return fragment;
    }

	@Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	// Without this call, onCreateOptionsMenu is never invoked and the send item never appears.
    	setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
    	// getArguments() is null if the fragment was built with the bare constructor, which would
    	// throw on the next line.
    	Bundle args = getArguments();
    	flag = args.getString(FLAG);
    	
    	View rootView = inflater.inflate(R.layout.feedback_questions,
                container, false);
    	// The root layout also serves as the anchor for Loader.showWelcomeMsg in the login tasks.
    	layout_2 = (RelativeLayout)rootView.findViewById(getResources().getIdentifier("layout", "id", getActivity().getPackageName()));
    	layout_2.setBackgroundResource(getResources().getIdentifier("bg_service", "drawable", getActivity().getPackageName()));
    	stars = (RatingBar) rootView.findViewById(getResources().getIdentifier("overall", "id", getActivity().getPackageName())); 
    	list = (ExpandableListView) rootView.findViewById(getResources().getIdentifier("listView", "id", getActivity().getPackageName()));
		// Returning false leaves group clicks to the list's default expand and collapse handling.
		list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id)
			{
				return false;
			}
		});
		
		list.setOnGroupExpandListener(new OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition)
			{
			}
		});
		
		list.setOnGroupCollapseListener(new OnGroupCollapseListener() {
			
			@Override
			public void onGroupCollapse(int groupPosition)
			{
			}
		});
		// Kept hidden until GetQuestionnaire starts, and hidden again when it finishes.
		mProgress = (ProgressBar) rootView.findViewById(getResources().getIdentifier("loader", "id", getActivity().getPackageName()));
		mProgress.setVisibility(View.GONE);
		ActionBar actionBar = getActivity().getActionBar();
		// The title text is wrapped in a font tag whose colour comes from
		// Loader.actionBarColorText, a hex value without the leading '#'.
		actionBar.setTitle(Html.fromHtml("<font color='#"+Loader.actionBarColorText+"'>"+getString(getResources().getIdentifier("feedback_title", "string", getActivity().getPackageName()))+"</font>"));
        
        // An empty flag is sent to the categories service as "-1"; any other value is passed on
        // unchanged along with the default locale.
        if(flag.equalsIgnoreCase(""))
			feedbackQuestions = new FeedbackQuestionsCategories("-1", Locale.getDefault().toString());
		else
			feedbackQuestions = new FeedbackQuestionsCategories(flag, Locale.getDefault().toString());
        
        getActivity().setTitle(Html.fromHtml("<font color='#"+Loader.actionBarColorText+"'>"+getString(getResources().getIdentifier("feedback_title", "string", getActivity().getPackageName()))+"</font>"));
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
		// Drops any tab navigation left on the shared action bar so that this screen shows a plain
		// bar.
		if(getActivity().getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS)
		{
			getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}
		
		// The questionnaire is only requested through the login chain, so with an empty
		// Loader.username no list is loaded.
		if (!Loader.username.equalsIgnoreCase(""))
			new LoginTask().execute();
		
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
		// Detaching this fragment also finishes the host activity.
		getActivity().finish();
		super.onDetach();
	}

	/**
	 * A full-window panel dialog is shown to swallow touches while a send is running. Passing
	 * false dismisses the dialog stored by the last true call, so a false call needs an earlier
	 * true call.
	 */
	public void disableAnyInput(boolean status)
	{
		if (status)
		{
			// A new dialog replaces the field on every true call, so calls must alternate true and
			// false for each one to be dismissed.
			overlayDialog = new Dialog(getActivity(), android.R.style.Theme_Panel);
			overlayDialog.setCancelable(true);
			overlayDialog.show();
		}
		else
			overlayDialog.dismiss();
	}
	
	/**
	 * Fetches the question categories in the background and, on success, builds the adapter data
	 * and answer maps on the UI thread.
	 */
	public class GetQuestionnaire extends AsyncTask<Void, Void, Void>
	{
		ArrayList<QuestionCategory> loaded;
		
		@Override
		protected Void doInBackground(Void... params)
		{
			// The service signals failure through Loader.exeption rather than by throwing, so the
			// result is checked in onPostExecute.
			loaded = feedbackQuestions.runFeedbakcQuestionCategories();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			mProgress.setVisibility(View.GONE);
			if(!Loader.exeption.equalsIgnoreCase(""))
			{
				try
				{
					Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				}
				catch (Resources.NotFoundException e)
				{
					e.printStackTrace();
				}
				
	    		Loader.exeption = "";
			}
			else
			{
				// On failure listQuestions keeps its earlier contents, so validation still runs
				// against the previous questions.
				listQuestions = loaded;
				prepareListData(listQuestions);
				// This also resets every answer to "" and every star count to 0, so reloading
				// discards any answers already entered.
				generateHelperArrays(listQuestions);
				// Binding must come after the two calls above, because getChildView reads
				// listResponse for each question id.
				list.setAdapter(new ExpandListAdapter(getActivity(), listDataHeader, listDataChild));
			}
		}
		
		@Override
		protected void onPreExecute() {
			mProgress.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(getResources().getIdentifier("send", "menu", getActivity().getPackageName()), menu);
		// The item is found by its compiled id, while the selection check below resolves
		// "action_send" by name; both must refer to the same resource.
		MenuItem item = menu.findItem(R.id.action_send);
		item.setIcon(getResources().getIdentifier("btn_send", "drawable", getActivity().getPackageName()));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean response = false;
		if (item.getItemId() == getResources().getIdentifier("action_send", "id", getActivity().getPackageName()))
		{
			// Clearing focus stores the text of a field that is still being edited.
			View focused = getActivity().getCurrentFocus();
			if (focused != null)
				focused.clearFocus();
			// Checks run in order: required answers first, then whether anything was answered at
			// all. isFeedbackEmpty also fills answers, which SendFeedback needs, so it must run
			// before the send.
			if(isRequiredQuestionsMissing())
				missingMandatoryData();
			else if (isFeedbackEmpty())
				missingData();
			else
				new SendFeedback().execute();
			
			response = true;
		}
		else 
			response = super.onOptionsItemSelected(item);
		
		return response;
	}
	
	/**
	 * A question is required when its required string equals "true", ignoring case. It counts as
	 * missing while its stored answer is "", so a rating row whose stored value is "0" counts as
	 * answered.
	 */
	private boolean isRequiredQuestionsMissing()
	{
		for(int o=0;o<listQuestions.size();o++)
		{
			for(int b=0;b<listQuestions.get(o).questions.size();b++)
			{
				if(listQuestions.get(o).questions.get(b).required.equalsIgnoreCase("true"))
				{
					// The lookup assumes generateHelperArrays has seeded this id; an unseeded id
					// returns null here.
					if(listResponse.get(listQuestions.get(o).questions.get(b).id).equalsIgnoreCase(""))
						return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Has the side effect of rebuilding answers from every non-empty entry, in category and
	 * question order.
	 */
	private boolean isFeedbackEmpty()
	{
		// Clearing first keeps answers from an earlier send attempt from being included twice.
		answers.clear();
		for(int o=0;o<listQuestions.size();o++)
		{
			for(int b=0;b<listQuestions.get(o).questions.size();b++)
			{
				if(!listResponse.get(listQuestions.get(o).questions.get(b).id).equalsIgnoreCase(""))
					answers.add(new Answer(listQuestions.get(o).questions.get(b).id,listResponse.get(listQuestions.get(o).questions.get(b).id)));
			}
		}
		
		// True only when no question has a non-empty answer.
		return answers.size() == 0;
	}
	
	/**
	 * Flattens the categories into listFinal and seeds both answer maps with an empty value for
	 * each question id. A duplicate id across categories maps to a single entry.
	 */
	private void generateHelperArrays(ArrayList<QuestionCategory> questions)
	{
		ArrayList<String> groupNames = new ArrayList<String>();
		for(int o=0;o<questions.size();o++)
		{
			// A placeholder Question built from the category name and ordering, with "0" in the
			// third argument, precedes each category's questions.
			listFinal.add(new Question("",questions.get(o).name,"0","",questions.get(o).ordering));
			for(int b=0;b<questions.get(o).questions.size();b++)
			{
				groupNames.add(questions.get(o).questions.get(b).id);
				listFinal.add(questions.get(o).questions.get(b));
			}
		}
		
		for(int i=0;i<groupNames.size();i++)
		{
			listResponse.put(groupNames.get(i), "");
			list_star.put(groupNames.get(i), 0);
		}
	}
	
	/**
	 * Shows an OK-only dialog saying that a required question is unanswered; the send is not
	 * started.
	 */
	private void missingMandatoryData()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setMessage(getResources().getText(getResources().getIdentifier("feedback_comment_mandatory_comment", "string", getActivity().getPackageName())))
    		.setPositiveButton(getResources().getText(getResources().getIdentifier("btn_ok", "string", getActivity().getPackageName())), new DialogInterface.OnClickListener() {
           		public void onClick(DialogInterface dialog, int id)
           		{
       				dialog.cancel();
           		}
    		});
    	AlertDialog alert = builder.create();
    	alert.show();
	}
	
	/**
	 * Shows an OK-only dialog saying that no question was answered at all; the send is not
	 * started.
	 */
	private void missingData()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setMessage(getResources().getText(getResources().getIdentifier("feedback_comment_empty_comment", "string", getActivity().getPackageName())))
    		.setPositiveButton(getResources().getText(getResources().getIdentifier("btn_ok", "string", getActivity().getPackageName())), new DialogInterface.OnClickListener() {
           		public void onClick(DialogInterface dialog, int id)
           		{
       				dialog.cancel();
           		}
    		});
    	AlertDialog alert = builder.create();
    	alert.show();
	}
	
	/**
	 * Builds fresh adapter data: a header list in service order and a map from each category to a
	 * copy of its question list. QuestionCategory is used as a map key, so the lookups rely on its
	 * equals and hashCode.
	 */
	private void prepareListData(ArrayList<QuestionCategory> pinakas)
	{
		listDataHeader = new ArrayList<QuestionCategory>();
	    listDataChild = new HashMap<QuestionCategory, List<Question>>();
	    
	    for (int i = 0; i < pinakas.size(); i++)
	    	listDataHeader.add(pinakas.get(i));
	    
	    for (int i = 0; i < listDataHeader.size(); i++)
	    {
	    	List<Question> list = new ArrayList<Question>();
	    	for (int j = 0; j < listDataHeader.get(i).questions.size(); j++)
	    		list.add(listDataHeader.get(i).questions.get(j));
	    	
	    	listDataChild.put(listDataHeader.get(i), list);
	    }
	}
	
	/**
	 * Expandable adapter in which categories are the groups and questions are the children. Each
	 * child row is chosen by the question's typeof value: "1" is a star rating, "2" is a yes/no
	 * radio group and "3" is a free-text field.
	 */
	public class ExpandListAdapter extends BaseExpandableListAdapter
	{
	    Context _context;
	    private List<QuestionCategory> _listDataHeader;
	    private HashMap<QuestionCategory, List<Question>> _listDataChild;
	    
	    public ExpandListAdapter(Context context, List<QuestionCategory> listDataHeader, HashMap<QuestionCategory, List<Question>> listChildData)
	    {
	        this._context = context;
	        this._listDataHeader = listDataHeader;
	        this._listDataChild = listChildData;
	    }

	    @Override
	    public Object getChild(int groupPosition, int childPosititon)
	    {
	        // Child lookup goes through the header list to the category's list, so both positions
	        // must be in range for the current data.
	        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
	    }

	    @Override
	    public long getChildId(int groupPosition, int childPosition)
	    {
	        // Ids are just positions, which matches hasStableIds returning false.
	        return childPosition;
	    }

	    @Override
		public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
            // Child rows first build or reuse a view for the question's type, then fill in the
            // title and the stored answer.
            View row = convertView;
            final Question child = (Question) getChild(groupPosition, childPosition);

            // Only untagged or absent rows are rebuilt. The row itself is not tagged here, so the
            // shared holder filled below matches the row that is then bound.
            if (row == null || row.getTag() == null)
            {
            	holder = new ViewHolder();
        		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        		
        		// A typeof value other than "1", "2" or "3" leaves row as convertView and fills no
        		// holder fields.
        		if(child.typeof.equalsIgnoreCase("1"))
        		{
        			row = inflater.inflate(getResources().getIdentifier("feedback_item1", "layout", getActivity().getPackageName()), parent, false);
        			holder.title1 = (TextView) row.findViewById(getResources().getIdentifier("textView1", "id", getActivity().getPackageName()));
        			holder.rating1 = (RatingBar) row.findViewById(getResources().getIdentifier("rating1", "id", getActivity().getPackageName()));
        			// Each answer widget is tagged with its question id, and its listener uses the
        			// tag to find which entry of listResponse to update.
        			holder.rating1.setTag(listQuestions.get(groupPosition).questions.get(childPosition).id);
        			holder.rating1.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
						
        				@Override
        				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
        				{
        					String pos = (String) ratingBar.getTag();
        					// The answer is stored rounded while list_star stores the value
        					// truncated; for example, a rating of 3.5 stores "4" and 3.
        					listResponse.put(pos, String.valueOf(Math.round(rating)));
        					list_star.put(pos, (int)rating);
        					
        					// overall rating is the average of all non-zero ratings
        					for(int l=0;l<listQuestions.size();l++)
        					{
        						for(int g=0;g<listQuestions.get(l).questions.size();g++)
        						{
        							if(list_star.get(listQuestions.get(l).questions.get(g).id) != 0)
        							{
        								sum += list_star.get(listQuestions.get(l).questions.get(g).id);
        								ratedCount++;
        							}
        						}
        					}
        					
        					// Worked example: ratings of 4, 2 and 0 give a sum of 6 over 2 rated
        					// questions, so the overall bar shows 3.0. When nothing is rated the
        					// guard avoids dividing by zero and shows 0.
        					stars.setRating(ratedCount == 0 ? 0 : (float) sum / ratedCount);
        					// Resetting here matters because sum and ratedCount are fields that
        					// the next rating change adds to.
        					ratedCount = 0;
        					sum = 0;
        				}
        			});
        		}
        		else if(child.typeof.equalsIgnoreCase("2"))
        		{
        			row = inflater.inflate(getResources().getIdentifier("feedback_item2", "layout", getActivity().getPackageName()), parent, false);
        			holder.title2 = (TextView) row.findViewById(getResources().getIdentifier("textView2", "id", getActivity().getPackageName()));
        			holder.group = (RadioGroup) row.findViewById(getResources().getIdentifier("group", "id", getActivity().getPackageName()));
        			holder.group.setTag(listQuestions.get(groupPosition).questions.get(childPosition).id);
        			// The stored answer is the checked button's label text, which the bind step
        			// below compares with "yes" and "no".
        			holder.group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(RadioGroup rg, int checkedId)
						{
							String pos = (String) rg.getTag();
							for(int i=0;i<rg.getChildCount();i++)
							{
								RadioButton btn = (RadioButton)rg.getChildAt(i);
								if(btn.getId() == checkedId)
									listResponse.put(pos, (String)btn.getText());
							}
						}
					});
        			holder.yes = (RadioButton) row.findViewById(getResources().getIdentifier("yes", "id", getActivity().getPackageName()));
        			holder.no = (RadioButton) row.findViewById(getResources().getIdentifier("no", "id", getActivity().getPackageName()));
        		}
        		else if(child.typeof.equalsIgnoreCase("3"))
        		{
        			row = inflater.inflate(getResources().getIdentifier("feedback_item3", "layout", getActivity().getPackageName()), parent, false);
        			holder.title3 = (TextView) row.findViewById(getResources().getIdentifier("textView3", "id", getActivity().getPackageName()));
        			holder.editText3 = (EditText) row.findViewById(getResources().getIdentifier("editText3", "id", getActivity().getPackageName()));
        			holder.editText3.setHintTextColor(Color.parseColor("#"+Loader.actionBarColorText));
        			holder.editText3.setTag(listQuestions.get(groupPosition).questions.get(childPosition).id);
        			// Text is saved only when the field loses focus, which is why the send handler
        			// clears focus before validating.
        			holder.editText3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							
							if(!hasFocus)
							{
								String pos = (String) v.getTag();
								listResponse.put(pos, ((EditText)v).getText().toString());
							}
						}
					});
        			// Touching a field while another EditText has focus hides the soft keyboard;
        			// returning false still lets the field receive the touch.
        			holder.editText3.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {

							if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus() instanceof EditText)
					        {
					            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					        }
							return false;
						}
					});
        		}
            }
            
            // Binding runs for both new and reused rows and writes the question text, with "
            // (required)" added when required is "true", plus the stored answer.
            if(child.typeof.equalsIgnoreCase("1"))
            {
            	if(child.required.equalsIgnoreCase("true"))
            		holder.title1.setText(child.question+" (required)");
            	else
            		holder.title1.setText(child.question);
            	
            	// An empty answer shows 0 stars; any other value is parsed as an integer, which
            	// the rating listener's rounding guarantees.
            	if(listResponse.get(listQuestions.get(groupPosition).questions.get(childPosition).id).equalsIgnoreCase(""))
        			holder.rating1.setRating(0);
            	else
            		holder.rating1.setRating(Integer.parseInt(listResponse.get(listQuestions.get(groupPosition).questions.get(childPosition).id)));
            }
        	else if(child.typeof.equalsIgnoreCase("2"))
        	{
        		if(child.required.equalsIgnoreCase("true"))
            		holder.title2.setText(child.question+" (required)");
            	else
            		holder.title2.setText(child.question);
        		
        		// Only stored labels equal to "yes" or "no", ignoring case, restore a checked
        		// button; any other stored text leaves the group as it is.
        		if(listResponse.get(listQuestions.get(groupPosition).questions.get(childPosition).id).equalsIgnoreCase("yes"))
        			holder.group.check(R.id.yes);
        		else if(listResponse.get(listQuestions.get(groupPosition).questions.get(childPosition).id).equalsIgnoreCase("no"))
        			holder.group.check(R.id.no);
        	}
        	else if(child.typeof.equalsIgnoreCase("3"))
        	{
        		if(child.required.equalsIgnoreCase("true"))
            		holder.title3.setText(child.question+" (required)");
            	else
            		holder.title3.setText(child.question);
        		
        		// Restores the typed text, so text that is still being typed before focus is lost
        		// is not yet stored.
        		holder.editText3.setText(listResponse.get(listQuestions.get(groupPosition).questions.get(childPosition).id));
        	}
            
            return row;
		}

	    @Override
	    public int getChildrenCount(int groupPosition)
	    {
	        // The number of children comes from the copied list in listDataChild, not from
	        // listQuestions.
	        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
	    }

	    @Override
	    public Object getGroup(int groupPosition)
	    {
	        return this._listDataHeader.get(groupPosition);
	    }

	    @Override
	    public int getGroupCount()
	    {
	        return this._listDataHeader.size();
	    }

	    @Override
	    public long getGroupId(int groupPosition)
	    {
	        return groupPosition;
	    }

	    @SuppressLint("InlinedApi") @Override
	    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	    {
	    	View row = convertView;
	        final QuestionCategory group = (QuestionCategory) getGroup(groupPosition);
	        
	        // The category title is set only when the row is inflated, so a reused row keeps
	        // whatever title it was built with.
	        if (row == null || row.getTag() == null)
            {
            	holder = new ViewHolder();
        		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        		
        		row = inflater.inflate(getResources().getIdentifier("feedback_category_title", "layout", getActivity().getPackageName()), parent, false);
        		// Header rows are white, and the title colour comes from
        		// Loader.feedbackQuestionCategories as a hex value without '#'.
        		row.setBackgroundColor(Color.WHITE);
        		holder.textView_category_title = (TextView) row.findViewById(getResources().getIdentifier("textView_category_title", "id", getActivity().getPackageName()));
        		holder.textView_category_title.setTextColor(Color.parseColor("#"+Loader.feedbackQuestionCategories));
        		holder.textView_category_title.setText(group.name);
            }
	        
	        return row;
	    }

	    @Override
	    public boolean hasStableIds() {
	        // Positions serve as ids, so the list does not keep row identity across data changes.
	        return false;
	    }

	    @Override
	    public boolean isChildSelectable(int groupPosition, int childPosition) {
	        return true;
	    }

	}
	
	/**
	 * Sends the collected answers and handles the service status. Its input is frozen in
	 * onPreExecute from the answers list built by isFeedbackEmpty.
	 */
	public class SendFeedback extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				// A JSONException is only logged and leaves status as it was, so the post step
				// reads whatever value status already held.
				status = feedbackReplay.runFeedbackReply();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			// If the fragment has already left its activity, the pending error is cleared and
			// nothing else is shown.
			if(getActivity()==null)
			{
				Loader.exeption = "";
				return;
			}
			getActivity().setProgressBarIndeterminateVisibility(false);
			// This dismisses the overlay shown in onPreExecute, so input is blocked only while the
			// request is running.
			disableAnyInput(false);
			
			if(!Loader.exeption.equalsIgnoreCase(""))
			{
				try
				{
					Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				}
				catch (Resources.NotFoundException e)
				{
					e.printStackTrace();
				}
				
	    		Loader.exeption = "";
			}
			else
			{
				// A status nor of "1" shows the message and pops back; "3" shows a DOWN dialog;
				// any other value shows an ERROR dialog and finishes the activity.
				if(status.nor.equalsIgnoreCase("1"))
				{
					Toast.makeText(getActivity(), status.msg, Toast.LENGTH_LONG).show();
					// Popping this fragment detaches it, and onDetach then finishes the host
					// activity.
					getActivity().getFragmentManager().popBackStack();
				}
				else if(status.nor.equalsIgnoreCase("3"))
					Loader.showResult(getActivity(), status, DialogType.DOWN, "Feedback");
				else
				{
					Loader.showResult(getActivity(), status, DialogType.ERROR, "Feedback");
					getActivity().finish();
				}
			}
		}
		
		@Override
		protected void onPreExecute()
		{
			// FeedbackReply receives the answers list as it stands when the task starts.
			feedbackReplay = new FeedbackReply(answers);
			getActivity().setProgressBarIndeterminateVisibility(true);
			// The overlay is shown last, after the progress indicator, and stays up until
			// onPostExecute dismisses it.
			disableAnyInput(true);
		}
	}
	
	/**
	 * Checks the session and either starts a fresh login through LoginTask1 or loads the
	 * questionnaire straight away.
	 */
	public class LoginTask extends AsyncTask<Void, Void, Void>
	{	
		@Override
		protected Void doInBackground(Void... params)
		{
			// Failure is reported through Loader.exeption, not through the return value.
			object = LoginTest.runLoginTest();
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
						Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				}
				catch (Resources.NotFoundException e)
				{
					e.printStackTrace();
				}
				
	    		Loader.exeption = "";
			}
			else
			{
				// No further task is started once the fragment has left its activity.
				if(getActivity()==null)
					return;
				// A nor of "0" triggers a new login built from the saved username and password,
				// the csrf value just returned, the hotel id and the registration id.
				if(object.nor.equalsIgnoreCase("0"))
				{
					loginObject = new Login(Loader.settings.getString(Loader.USERNAME,""),Loader.settings.getString(Loader.PASSWORD, ""), object.csrf, Loader.globals.hotelId, "android", Loader.regID);
					new LoginTask1().execute();
				}
				else
				{
					// Any other nor goes straight to loading, with a welcome message shown over
					// layout_2 only when Loader.SCREEN_ON is set.
					if(Loader.SCREEN_ON)
						Loader.showWelcomeMsg(getActivity(), layout_2);
					
					new GetQuestionnaire().execute();
				}
			}
		}

		@Override
		protected void onPreExecute()
		{
		}
	}
	
	/**
	 * Runs the login prepared by LoginTask and then loads the questionnaire; it depends on
	 * loginObject having been set first.
	 */
	public class LoginTask1 extends AsyncTask<Void, Void, Void>
	{	
		@Override
		protected Void doInBackground(Void... params)
		{
			// Only Loader.exeption is checked afterwards; the returned log object is stored but
			// not read in the post step.
			log = loginObject.runLogin();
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
						Toast.makeText(getActivity(), Loader.handleException(getActivity(), Loader.exeption), Toast.LENGTH_LONG).show();
				}
				catch (Resources.NotFoundException e)
				{
					e.printStackTrace();
				}
				
	    		Loader.exeption = "";
			}
			else
			{
				if(getActivity()==null)
					return;
				// The same welcome and load sequence as in LoginTask's success branch.
				if(Loader.SCREEN_ON)
					Loader.showWelcomeMsg(getActivity(), layout_2);
				
				new GetQuestionnaire().execute();	
			}
		}

		@Override
		protected void onPreExecute()
		{
		}
	}
	
	/**
	 * Holds the widgets for every row kind; each row fills only the fields for its own type, and
	 * the others stay null.
	 */
	static class ViewHolder
	{
		public TextView title1,title2,title3, textView_category_title;
		
		public RatingBar rating1;
		public RadioGroup group;
		public EditText editText3;
		public RadioButton yes,no;
	}
}
