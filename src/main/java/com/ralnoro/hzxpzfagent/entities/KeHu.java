/*
 * Mutable record that mixes ints and strings: CustomerId, ProjectId and RealType are ints, the
 * rest are strings, and each has a getter and setter.
 */
package com.ralnoro.hzxpzfagent.entities;

public class KeHu {
    private int CustomerId;
    private int ProjectId;
    private String RealName;
    private String Mobile;
    private String ProjectName;
    /**
     * Stored as the string given, with no date parsing.
     */
    private String CreateTime;
    /**
     * An int whose possible values are not defined in this class.
     */
    private int RealType;

    /**
     * The order is two ints, four strings, then an int, so passing the two ids in swapped order
     * still compiles.
     */
    public KeHu(int customerId, int projectId, String realName, String mobile, String projectName, String createTime, int realType) {
        CustomerId = customerId;
        ProjectId = projectId;
        RealName = realName;
        Mobile = mobile;
        ProjectName = projectName;
        CreateTime = createTime;
        RealType = realType;
    }

    public int getCustomerId() {
        return CustomerId;
    }

    /**
     * Each setter replaces one field without touching the others.
     */
    public void setCustomerId(int customerId) {
        CustomerId = customerId;
    }

    public int getProjectId() {
        return ProjectId;
    }

    public void setProjectId(int projectId) {
        ProjectId = projectId;
    }

    public String getRealName() {
        return RealName;
    }

    public void setRealName(String realName) {
        RealName = realName;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getProjectName() {
        return ProjectName;
    }

    public void setProjectName(String projectName) {
        ProjectName = projectName;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public int getRealType() {
        return RealType;
    }

    public void setRealType(int realType) {
        RealType = realType;
    }
}
