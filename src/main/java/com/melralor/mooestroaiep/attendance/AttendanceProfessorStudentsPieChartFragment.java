/*
 * Draws a pie chart of one course's total attendance percentage in a WebView. onCreateView takes
 * the key from the arguments and reads graph data for it from AttendanceModel_Professor_Students.
 * When data exists, the total percentage is split into attendance and absence slices and inlined
 * into an HTML page that loads Google's visualization library. When there is no data, the layout's
 * empty view stays visible and no WebView is set up. The WebView is paused and resumed with the
 * fragment.
 */
package com.melralor.mooestroaiep.attendance;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.attendance.model.AttendanceModel_Professor_Students;

import java.util.HashMap;

public class AttendanceProfessorStudentsPieChartFragment extends FragmentMelralor {

	private static final String SCREEN_NAME = "ATTENDANCE CHART";

    /**
     * This stays null when there is no graph data, so the lifecycle methods check it before use.
     */
    WebView chartWebview;
    
    private String key;
    
	/**
	 * Unlike the list screens, this is an instance field, not a static.
	 */
	public ActionBar mActionBar;

    public AttendanceProfessorStudentsPieChartFragment() {
		super();
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.attendance_professor_students_graph_view_normal_p_style1, container, false);
        v.setBackgroundColor(getResources().getColor(R.color.white)); 

        Bundle b = this.getArguments();
        if (b != null) {
	        HashMap<String,Object> bundle = (HashMap<String, Object>) b.getSerializable("com.melralor.mooestroaiep.content");
	        key =  (String) bundle.get("com.melralor.mooestroaiep.key");
	    }
        

    	mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.attendance_graph_title);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // The subtitle is cleared, for example the last-update text that the list screens set.
        mActionBar.setSubtitle(null);

        // Get data
        HashMap data = AttendanceModel_Professor_Students.getInstance().getGraphData(key);
        
		// The empty view is hidden only when data exists; otherwise the page is never built.
		if (data != null) {
			View empty = v.findViewById(R.id.att_empty);
			empty.setVisibility(View.GONE);
            String percentage = data.get("porcentaje_asistencia_total").toString();
			// A trailing percent sign is removed before parsing, so "75%" becomes "75", which
			// gives a part of 75.0 and a remainder of 25.0.
			if (percentage.endsWith("%")) {
                percentage = percentage.substring(0,percentage.length() - 1);
            }
            // A value that is still not numeric after stripping makes Float.parseFloat throw
            // NumberFormatException.
            Float part = Float.parseFloat(percentage);
			// The remainder is taken from 100, so the two slices always add up to the total.
			Float total = 100f;
			
	        String html = "<html><head>" + 
	        		"    <script type=\"text/javascript\" src=\"https://www.google.com/jsapi\"></script>" + 
	        		"    <script type=\"text/javascript\">" + 
	        		"    google.load(\"visualization\", \"1\", {packages:[\"corechart\"]});" + 
	        		"    google.setOnLoadCallback(drawChart);" + 
	        		"    function drawChart() {" + 
	        		"        var data = google.visualization.arrayToDataTable([" + 
	        		"        ['Asistencia', 'Porcentaje']," + 
	        		"        ['Asistencia', " + part + "]," + 
	        		"        ['Inasistencia', " + (total-part) + "]," + 
	        		"        ]);" + 
	        		"        var options = {" + 
	        		"            fontSize:22," + 
	        		"            colors: ['green','red']," + 
	        		"            chartArea: {left:0,top:10,width:310}," + 
	        		"            legend: {position:'bottom', textStyle: {color: 'black', fontSize: 16}}" + 
	        		"        };" + 
	        		"        var chart = new google.visualization.PieChart(document.getElementById('piechart'));" + 
	        		"            chart.draw(data,options);" + 
	        		"    }" + 
	        		"    </script>" + 
	        		"    </head><body>" + 
	        		"    <div id=\"piechart\" style=\"width: 310px; height: 400px; overflow:hidden\"></div>" + 
	        		"    </body></html>";  


		chartWebview = (WebView) v.findViewById(R.id.chartWebview);
		// JavaScript must be on, because the page loads the charting script and draws the chart
		// from its callback.
		chartWebview.getSettings().setJavaScriptEnabled(true);
		chartWebview.setWebViewClient(new webClient());
		if (Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {
			// Render the chart in software
			chartWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// The page is passed in as a string, so the only network request is the one the script
		// makes to load the library.
		chartWebview.loadData(html, "text/html", "UTF-8");
		}

		
		return v;
		
	}

	private class webClient extends WebViewClient{
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView itself load any navigation, not hand it to another
			// app.
			return false;
		}

    }
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
    	super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
        if(chartWebview!=null){
        	// The WebView's own pause and resume follow the fragment so its work stops while the
        	// screen is hidden.
        	chartWebview.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(chartWebview!=null){
        	chartWebview.onResume();
        }
    }

}
