/*
 * Serializable bean for one answer option, holding a name, an image string, a type string and a
 * selection flag. Instances sit in SurveyQuestionVO's options list and are serialized along with
 * it.
 */
package com.melralor.mooestroaiep.survey.model;

import java.io.Serializable;

public class SurveyOptionVO implements Serializable {
    private static final long serialVersionUID = 1151951244620406717L;
    private String optionName;
    private String optionImg;
    private String type;
    /**
     * New options start unselected.
     */
    private boolean optionSelected;

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public boolean isOptionSelected() {
        return optionSelected;
    }

    public void setOptionSelected(boolean optionSelected) {
        this.optionSelected = optionSelected;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOptionImg() {
        return optionImg;
    }

    public void setOptionImg(String optionImg) {
        this.optionImg = optionImg;
    }
}
