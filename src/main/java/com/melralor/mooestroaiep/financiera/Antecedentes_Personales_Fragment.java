/*
 * Shows the student's personal and enrollment data on the finance screen. Views are stored in
 * static fields so the static setPersonalesData can refill them from outside an instance; it reads
 * the cached account under "cuentaFinanceira" from FinanceiraModel and the static yearMainVO.
 * onCreateView finds the views and then fills them, and onDestroyView clears the references so
 * later refill calls do nothing.
 */
package com.melralor.mooestroaiep.financiera;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.financiera.model.DuesMainVO;
import com.melralor.mooestroaiep.financiera.model.FinanceiraModel;
import com.melralor.mooestroaiep.financiera.model.YearMainVO;

public class Antecedentes_Personales_Fragment extends FragmentMelralor {



    private static final String SCREEN_NAME = "ANTECEDENTES PERSONALES";

    /**
     * Last key received in arguments; a previous value stays when no bundle is passed.
     */
    public static String key;

    public static boolean isVisible;

    public static ActionBar mActionBar;

    public static TextView
            carrera,
            matricula,
            studentName,
            rut,
            campusNaMe,
            tutorName,
            tutorRUT,
            year;

    /**
     * Read by setPersonalesData for the student fields; while null, those four fields keep their
     * layout text.
     */
    public static YearMainVO yearMainVO;



    FinancieraActivity activity1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.antecedentes_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));


        // Retrieve the passed argument
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            key = bundle.getString("com.melralor.mooestroaiep.key");
            Log.i("key@@@@", key);
        }
        mActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        // The host must be a FinancieraActivity whose layout has R.id.tabs, or these lines throw.
        activity1 = (FinancieraActivity)getActivity();
        View view1 = activity1.findViewById(R.id.tabs);
        view1.setVisibility(View.VISIBLE);


        isVisible = true;
        carrera        = (TextView)view.findViewById(R.id.carrera);
        rut            = (TextView)view.findViewById(R.id.rut);
        campusNaMe     = (TextView)view.findViewById(R.id.campus);
        tutorName      = (TextView)view.findViewById(R.id.tutorName);
        studentName    = (TextView)view.findViewById(R.id.studentName);
        tutorRUT       = (TextView)view.findViewById(R.id.tutorRUT);
        year           = (TextView)view.findViewById(R.id.year);
        matricula      = (TextView)view.findViewById(R.id.matricula);


        // Called only after every TextView is assigned, since setPersonalesData takes a non-null
        // carrera as proof that all views exist.
        setPersonalesData();

        return view;
    }

    public static void setPersonalesData() {

        // Null before the first view creation and after onDestroyView, so outside callers may call
        // this at any time.
        if (carrera == null) {
            return;
        }

        DuesMainVO duesMainVO       = FinanceiraModel.getInstance().getAccountDetailsDues("cuentaFinanceira");

        if (duesMainVO != null) {

            carrera.setText(duesMainVO.getCarrera());
            tutorRUT.setText(duesMainVO.getRutTutor());
            campusNaMe.setText(duesMainVO.getSede());
            tutorName.setText(duesMainVO.getNombreTutor());
        }



        if (yearMainVO != null) {

            matricula.setText(yearMainVO.getNroMatricula());
            studentName.setText(yearMainVO.getNombreAlumno());
            rut.setText(yearMainVO.getRutAlumno());
            // The year text comes from FinancieraActivity.yearSelected, not from yearMainVO.
            year.setText(FinancieraActivity.yearSelected);
        }


    }


    @Override
    public void onDestroyView() {
        // Dropping the static references lets the destroyed views be released and turns
        // setPersonalesData into a no-op.
        mActionBar  = null;
        carrera     = null;
        matricula   = null;
        studentName = null;
        rut         = null;
        campusNaMe  = null;
        tutorName   = null;
        tutorRUT    = null;
        year        = null;
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        this.screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }
}
