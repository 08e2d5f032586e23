/*
 * Record of fourteen strings set by the constructor. Every field has a getter but only Type also
 * has a setter, so Type is the one value that can change afterwards.
 */
package com.ralnoro.hzxpzfagent.entities;

public class ShenHe_list {
    private String id;
    /**
     * CustomerId, OperateUID and ProjectId are held as strings, not numbers.
     */
    private String CustomerId;
    private String OperateUID;
    private String ProjectId;
    private String ProjectName;
    private String RealName;
    private String Mobile;
    private String VisitTime;
    private String Name;
    /**
     * uMobile is stored apart from Mobile, and its getter is spelled getuMobile.
     */
    private String uMobile;
    private String CompanyName;
    private String CreateTime;
    private String Type;
    private String Detail;

    /**
     * Fourteen string parameters bound by position; mobile and uMobile are both strings, so
     * swapping them still compiles.
     */
    public ShenHe_list(String id, String customerId, String operateUID, String projectId, String projectName, String realName, String mobile, String visitTime, String name, String uMobile, String companyName, String createTime, String type, String detail) {
        this.id = id;
        CustomerId = customerId;
        OperateUID = operateUID;
        ProjectId = projectId;
        ProjectName = projectName;
        RealName = realName;
        Mobile = mobile;
        VisitTime = visitTime;
        Name = name;
        this.uMobile = uMobile;
        CompanyName = companyName;
        CreateTime = createTime;
        Type = type;
        Detail = detail;
    }

    /**
     * The only setter, so Type can be replaced in place while all other fields stay as
     * constructed.
     */
    public void setType(String type) {
        Type = type;
    }

    /**
     * Returns the stored text as given.
     */
    public String getDetail() {
        return Detail;
    }

    public String getType() {
        return Type;
    }

    public String getId() {
        return id;
    }

    public String getCustomerId() {
        return CustomerId;
    }

    public String getOperateUID() {
        return OperateUID;
    }

    public String getProjectId() {
        return ProjectId;
    }


    public String getProjectName() {
        return ProjectName;
    }

    public String getRealName() {
        return RealName;
    }

    public String getMobile() {
        return Mobile;
    }

    public String getVisitTime() {
        return VisitTime;
    }

    public String getName() {
        return Name;
    }

    public String getuMobile() {
        return uMobile;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public String getCreateTime() {
        return CreateTime;
    }
}
