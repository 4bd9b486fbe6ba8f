/*
 * Serializable value object for one benefit category: two display names, two ids, a show flag and
 * the category's list of BenefitsVO. BenefitsModel caches lists of it and writes them to a file.
 * No serialVersionUID is declared, so the id is computed from the class. Changing its fields
 * therefore makes a previously saved file fail to load, which BenefitsModel only logs.
 */
package com.melralor.mooestroaiep.benefits.model;

import java.io.Serializable;
import java.util.List;

public class CategoryVO  implements Serializable {

    private String redCategoryName;

    private String grayCategoryname;

    /**
     * This list is serialized together with the category, so every element must be Serializable as
     * well.
     */
    private List<BenefitsVO> benefitsVO;

    private String subCategoryId;

    private String showCategoryId;
    
    private boolean show;



    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public String getShowCategoryId() {
        return showCategoryId;
    }

    public void setShowCategoryId(String showCategoryId) {
        this.showCategoryId = showCategoryId;
    }
    
    

    
    public String getSubCategoryId() {
        return subCategoryId;
    }

    
    public void setSubCategoryId(String subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public String getRedCategoryName() {
        return redCategoryName;
    }

    public void setRedCategoryName(String redCategoryName) {
        this.redCategoryName = redCategoryName;
    }

    public String getGrayCategoryname() {
        return grayCategoryname;
    }

    public void setGrayCategoryname(String grayCategoryname) {
        this.grayCategoryname = grayCategoryname;
    }

    public List<BenefitsVO> getBenefitsVO() {
        return benefitsVO;
    }

    public void setBenefitsVO(List<BenefitsVO> benefitsVO) {
        this.benefitsVO = benefitsVO;
    }
}
