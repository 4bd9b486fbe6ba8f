package com.melralor.mooestroaiep.beneficios;

import androidx.fragment.app.Fragment;

import com.melralor.mooestroaiep.beneficios.model.BenefitsFinanceVO;

//Paso de devolución por transferencia: muestra el mensaje de transferencia y sigue al formulario de correo que envía la solicitud
public class Transferencia_One_Fragment extends PagoSaldoAFavor_Two_Fragment {

    private static final String SCREEN_NAME = "TRANSFERENCIA";

    @Override
    protected String getMessage(BenefitsFinanceVO benefitsFinanceVO) {
        return benefitsFinanceVO.getMsjTransferencia();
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
