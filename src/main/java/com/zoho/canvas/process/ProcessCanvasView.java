package com.zoho.canvas.process;

import com.zoho.common.standards.ClassInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A canvas view record: name, layout JSON, ids, audit fields and display settings. Only the name
 * is set by the constructor.
 */
@ClassInfo(layer = ClassInfo.Layer.BUSINESS)
public class ProcessCanvasView
{
    private String name;
    private String module;
    private String feature;
    private int featureType;
    private Long configId;
    private JSONArray components;
    private JSONArray children;
    private JSONObject uiComponents;
    private Long tabId;
    private Long createdBy;
    private Long createdTime;
    private Long modifiedBy;
    private Long modifiedTime;
    private Long layoutId;
    private String allowedUsers;
    /**
     * Defaults to 1440, and setWidth(null) keeps the current width.
     */
    private Integer width = 1440;
    private Integer row_size;
    private Integer status;
    private String thumbnailId;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getModule()
    {
        return module;
    }

    public void setModule(String module)
    {
        this.module = module;
    }

    public String getFeature()
    {
        return feature;
    }

    public void setFeature(String feature)
    {
        this.feature = feature;
    }

    public int getFeatureType()
    {
        return featureType;
    }

    public Long getLayoutId()
    {
        return layoutId;
    }

    public void setLayoutId(Long layoutId)
    {
        this.layoutId = layoutId;
    }

    public void setFeatureType(int featureType)
    {
        this.featureType = featureType;
    }

    public void setThumbnailId(String thumbnailId)
    {
        this.thumbnailId = thumbnailId;
    }

    public String getThumbnailId()
    {
        return thumbnailId;
    }

    public Long getConfigId()
    {
        return configId;
    }

    public void setConfigId(Long configId)
    {
        this.configId = configId;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show up here.
     */
    public JSONArray getComponents() throws JSONException
    {
        return components;
    }

    public void setComponents(JSONArray components)
    {
        this.components = components;
    }

    public JSONArray getChildren() throws JSONException
    {
        return children;
    }

    public void setChildren(JSONArray children)
    {
        this.children = children;
    }

    public Long getTabId()
    {
        return tabId;
    }

    public void setTabId(Long tabId)
    {
        this.tabId = tabId;
    }

    public Long getCreatedBy()
    {
        return createdBy;
    }

    public void setCreatedBy(Long createdBy)
    {
        this.createdBy = createdBy;
    }

    public Long getCreatedTime()
    {
        return createdTime;
    }

    public void setCreatedTime(Long createdTime)
    {
        this.createdTime = createdTime;
    }

    public Long getModifiedBy()
    {
        return modifiedBy;
    }

    public void setModifiedBy(Long modifiedBy)
    {
        this.modifiedBy = modifiedBy;
    }

    public Long getModifiedTime()
    {
        return modifiedTime;
    }

    public void setModifiedTime(Long modifiedTime)
    {
        this.modifiedTime = modifiedTime;
    }

    public String getAllowedUsers()
    {
        return allowedUsers;
    }

    public void setAllowedUsers(String allowedUsers)
    {
        this.allowedUsers = allowedUsers;
    }

    public Integer getWidth()
    {
        return width;
    }

    public void setWidth(Integer width)
    {
        if (width == null)
        {
            return;
        }
        this.width = width;
    }

    public Integer getRowSize()
    {
        return row_size;
    }

    public void setRowSize(Integer row_size)
    {
        // A null argument is ignored, so row_size stays null until a non-null value is set.
        if (row_size == null)
        {
            return;
        }
        this.row_size = row_size;
    }

    public Integer getStatus()
    {
        return status;
    }

    public void setStatus(Integer status)
    {
        // A null argument is ignored, so status stays null until a non-null value is set.
        if (status == null)
        {
            return;
        }
        this.status = status;
    }

    /**
     * Returns the same object given to setUiComponents.
     */
    public JSONObject getUiComponents() throws JSONException
    {
        return uiComponents;
    }

    public void setUiComponents(JSONObject uiComponents)
    {
        this.uiComponents = uiComponents;
    }

    /**
     * The other fields start null, featureType starts at 0 and width starts at 1440.
     */
    public ProcessCanvasView(String name)
    {
        this.name = name;
    }
}
