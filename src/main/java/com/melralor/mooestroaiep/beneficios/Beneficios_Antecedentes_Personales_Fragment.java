/*
 * Shows a student's personal and tutor details for the year chosen in BeneficiosActivity.
 * onCreateView stores the argument key, binds each text view into a static field, and then calls
 * setPersonalesData. That method fills the views from the BeneficiosModel singleton. The benefits
 * record under the fixed key "Beneficios" supplies the career, tutor and campus fields, and the
 * year record under the argument key supplies the enrollment, name and rut fields. Because the
 * views are static, setPersonalesData can run without an instance and does nothing while no view
 * is bound. onDestroyView unbinds the views only when they still belong to this instance.
 */
package com.melralor.mooestroaiep.beneficios;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.beneficios.model.BeneficiosModel;
import com.melralor.mooestroaiep.beneficios.model.BenefitsFinanceVO;
import com.melralor.mooestroaiep.beneficios.model.YearMainVO;

public class Beneficios_Antecedentes_Personales_Fragment extends FragmentMelralor {
    private static final String SCREEN_NAME = "BENEFICIOS ANTECEDENTES PERSONALES";
    public static TextView carrera;
    public static TextView matricula;
    public static TextView rut;
    public static TextView year;
    public static TextView campusNaMe;
    public static TextView tutorName;
    public static TextView tutorRUT;
    public static TextView studentName;
    public static ActionBar mActionBar;
    public static boolean isVisible;
    public static String key;
    BeneficiosActivity activity1;

    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.antecedentes_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(R.color.white));

        // key is static, so when no arguments are given it keeps the value left by the last
        // instance that had them.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            key = bundle.getString("com.melralor.mooestroaiep.key");
        }

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        activity1 = (BeneficiosActivity) getActivity();
        isVisible = true;

        carrera = (TextView) rootView.findViewById(R.id.carrera);
        rut = (TextView) rootView.findViewById(R.id.rut);
        campusNaMe = (TextView) rootView.findViewById(R.id.campus);
        tutorName = (TextView) rootView.findViewById(R.id.tutorName);
        studentName = (TextView) rootView.findViewById(R.id.studentName);
        tutorRUT = (TextView) rootView.findViewById(R.id.tutorRUT);
        year = (TextView) rootView.findViewById(R.id.year);
        matricula = (TextView) rootView.findViewById(R.id.matricula);

        // This call comes last because it reads key and every bound view, and both are set just
        // above.
        setPersonalesData();
        return rootView;

    }

    /**
     * Each of the two lookups is optional and fills its own views independently, so a missing
     * benefits record does not stop the year fields from being filled.
     */
    public static void setPersonalesData() {

        // carrera guards all eight views, because they are always bound together in onCreateView
        // and cleared together in onDestroyView.
        if (carrera == null) {
            return;
        }

        // This uses the fixed key "Beneficios" rather than the argument key, which is the same key
        // MIS_Beneficios_Fragment uses for this record.
        BenefitsFinanceVO benefitsFinanceVO = BeneficiosModel.getInstance().getBenefits("Beneficios");

        // When the record is null, these four views keep whatever text they already had.
        if (benefitsFinanceVO != null) {
            carrera.setText(benefitsFinanceVO.getCarrera());
            tutorRUT.setText(benefitsFinanceVO.getRutTutor());
            campusNaMe.setText(benefitsFinanceVO.getSede());
            tutorName.setText(benefitsFinanceVO.getNombreTutor());
        }

        YearMainVO yearMainVO1 = BeneficiosModel.getInstance().getYear(key);

        if (yearMainVO1 != null) {
            matricula.setText(yearMainVO1.getNroMatricula());
            studentName.setText(yearMainVO1.getNombreAlumno());
            rut.setText(yearMainVO1.getRutAlumno());
            // The year text comes from the activity's static selection, not from the year record.
            year.setText(BeneficiosActivity.yearSelected);
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The inherited screenName is assigned before super.onCreate runs, so it is already in
        // place during the superclass's creation step.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        View rootView = getView();
        // The identity check leaves the views bound if a newer instance has already replaced these
        // statics with its own. key and isVisible are not reset here.
        if (rootView != null && carrera == rootView.findViewById(R.id.carrera)) {
            carrera = null;
            matricula = null;
            rut = null;
            year = null;
            campusNaMe = null;
            tutorName = null;
            tutorRUT = null;
            studentName = null;
            mActionBar = null;
        }
        super.onDestroyView();
    }

}
