/*
 * Turns the server's library sync response into a LibrarySyncResultBean. parseJSONOfLibraryFiles
 * reads the top-level "content" array, passes each file object through setLibFileBean and each
 * category object through setlibCategoryBean, and stores both lists on the result. A missing key
 * or a wrong element type is not skipped; it reaches the caller as an exception and no partial
 * result is returned.
 */
package com.soldelio.showcase.engine.api;

import com.soldelio.showcase.bean.LibCategoryBean;
import com.soldelio.showcase.bean.LibFileBean;
import com.soldelio.showcase.bean.LibrarySyncResultBean;
import com.soldelio.showcase.bean.LibrarySyncStatusBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseJSON {

    /**
     * parse json of library files
     *
     * @param result
     * @return
     * @throws JSONException
     */
    public LibrarySyncResultBean parseJSONOfLibraryFiles(String result)
            throws JSONException {

        JSONArray filebeanlistArray = null;
        JSONArray categoryArray = null;
        // Expected shape: {"content":[[file, ...],[category, ...]]}, with files at position 0 and
        // categories at position 1.
        JSONObject json = new JSONObject(result);
        JSONArray jsonArray = json.getJSONArray("content");
        // JSONArray.get throws JSONException when the index is out of range, so content needs at
        // least two elements even when there are no categories.
        if (jsonArray.get(0) != null) {
            filebeanlistArray = (JSONArray) jsonArray.get(0);
        }
        // If position 1 holds anything but an array, such as a JSON null or a string,
        // categoryArray stays null and the category list comes back empty instead of failing.
        if (jsonArray.get(1) instanceof JSONArray && jsonArray.get(1) != null) {
            categoryArray = (JSONArray) jsonArray.get(1);
        }

        LibrarySyncResultBean librarySyncResultBean = new LibrarySyncResultBean();

        ArrayList<LibFileBean> libFileBeanList = new ArrayList<LibFileBean>();


        // Each file element must be a JSON object; anything else fails the cast with a
        // ClassCastException, which is not a JSONException.
        for (int i = 0; i < filebeanlistArray.length(); i++) {
            JSONObject filebean = (JSONObject) filebeanlistArray.get(i);
            LibFileBean libFileBean = setLibFileBean(filebean);
            libFileBeanList.add(libFileBean);
        }

        // Both lists are set on the result even when empty, so a returned bean never has a null
        // list from this method.
        ArrayList<LibCategoryBean> libCategoryBeanList = new ArrayList<LibCategoryBean>();

        if (categoryArray != null) {
            for (int i = 0; i < categoryArray.length(); i++) {
                JSONObject categoryBean = (JSONObject) categoryArray.get(i);
                LibCategoryBean libCategoryBean = setlibCategoryBean(categoryBean);
                libCategoryBeanList.add(libCategoryBean);
            }
        }
        librarySyncResultBean.setLibFileBeanList(libFileBeanList);
        librarySyncResultBean.setLibCategoryBeanList(libCategoryBeanList);
        return librarySyncResultBean;

    }

    private LibFileBean setLibFileBean(JSONObject filebean)
            throws JSONException {
        LibFileBean libFileBean = new LibFileBean();
        // Every key below is required: getInt and getString throw JSONException when a key is
        // absent, so one incomplete file aborts the whole parse.
        libFileBean.setId(filebean.getInt("id"));
        // The "category" value is the file's category id, the same kind of value read from
        // "cateID" in setlibCategoryBean.
        libFileBean.setCategoryID(filebean.getInt("category"));
        libFileBean.setCorverImage(filebean.getString("coverImage"));
        libFileBean.setDate(filebean.getString("date"));
        libFileBean.setDescription(filebean.getString("description"));
        libFileBean.setFileName(filebean.getString("fileName"));
        libFileBean.setInfo(filebean.getString("info"));
        libFileBean.setOrdering(filebean.getInt("ordering"));
        // "publish" is read as an integer flag and stored unchanged.
        libFileBean.setPublished(filebean.getInt("publish"));
        libFileBean.setTitle(filebean.getString("title"));
        libFileBean.setType(filebean.getString("type"));

        return libFileBean;

    }

    private LibCategoryBean setlibCategoryBean(JSONObject categoryBean)
            throws JSONException {
        LibCategoryBean libCategoryBean = new LibCategoryBean();
        // Category keys use a "cate" prefix except parentId, and all five are required in the same
        // way as the file keys.
        libCategoryBean.setId(categoryBean.getInt("cateID"));
        libCategoryBean.setName(categoryBean.getString("cateName"));
        libCategoryBean.setOrdering(categoryBean.getInt("cateOrdering"));
        libCategoryBean.setParentID(categoryBean.getInt("parentId"));
        libCategoryBean.setPublished(categoryBean.getInt("catePublished"));
        return libCategoryBean;

    }

    /**
     * This is never called. "cateID" becomes the status id, and "fileUpdate" is
     * read twice.
     */
    private LibrarySyncStatusBean setLibrarySyncStatusBean(
            JSONObject syncStatusBean) throws JSONException {
        LibrarySyncStatusBean librarySyncStatusBean = new LibrarySyncStatusBean();
        librarySyncStatusBean.setId(syncStatusBean.getInt("cateID"));
        librarySyncStatusBean.setFileUpdate(syncStatusBean.getInt("fileUpdate"));
        librarySyncStatusBean.setAttrUpdate(syncStatusBean.getInt("attrUpdate"));
        librarySyncStatusBean.setCateUpdate(syncStatusBean.getInt("cateUpdate"));
        librarySyncStatusBean.setClientID(syncStatusBean.getString("clientId"));
        librarySyncStatusBean.setDeviceID(syncStatusBean.getString("deviceID"));
        librarySyncStatusBean.setFileUpdate(syncStatusBean.getInt("fileUpdate"));
        librarySyncStatusBean.setIconUpdate(syncStatusBean.getInt("iconUpdate"));
        librarySyncStatusBean.setKeyIDS(syncStatusBean.getString("keyIDS"));
        librarySyncStatusBean.setStatus(syncStatusBean.getInt("status"));
        librarySyncStatusBean.setTableType(syncStatusBean.getString("tableType"));
        librarySyncStatusBean.setTagUpdate(syncStatusBean.getInt("tagUpdate"));
        return librarySyncStatusBean;

    }
}
