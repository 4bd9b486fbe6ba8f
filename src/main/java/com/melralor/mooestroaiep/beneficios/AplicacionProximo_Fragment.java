package com.melralor.mooestroaiep.beneficios;

import androidx.fragment.app.Fragment;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.beneficios.model.BenefitsFinanceVO;

//Paso de aplicación del saldo a favor a la próxima cuota: sigue al formulario de correo que envía la solicitud
public class AplicacionProximo_Fragment extends PagoSaldoAFavor_Two_Fragment {

    private static final String SCREEN_NAME = "APLICACION PROXIMA CUOTA";

    @Override
    protected String getMessage(BenefitsFinanceVO benefitsFinanceVO) {
        return getString(R.string.mis_beneficios_aplicacion_message);
    }

    @Override
    protected Fragment getNextStep() {
        return new Vale_Vista_Fragment();
    }

    @Override
    protected String getScreenName() {
        return SCREEN_NAME;
    }
}
