/*
 * Holds a saved filter-and-sort scheme tied to a user and an owning object, and fills it from a
 * JSONObject after the base class reads its own keys. The nested condition and sort objects are
 * created along with the entity, so Init writes into them in place rather than replacing them.
 * Keys absent from the JSON leave existing values alone.
 */
package com.fensanix.entity;

import com.fensanix.service.QueryRecordCondition;
import com.fensanix.service.SortManner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenCondition extends QaEntityBase
{
    //所属用户Id
    public long RelatedUserId;
    public long OwnerId;//本筛选条件实体所属的对象Id（例如要针对的某一本书）
    public int OwnerType;//本筛选条件实体所属的对象类型（例如某一本书）
    
    public String RelatedBookName; //相关辅导书名称
    public String RelatedPublisherName; //相关期刊
    public String RelatedAuthorName; //相关作者
    
    public String name; //筛选方案名称
    public long[] markNumberArray;
    
    /**
     * Created with the entity, so Init can assign its fields without creating it first.
     */
    public QueryRecordCondition condition = new QueryRecordCondition(); //查询条件
    public SortManner sort = new SortManner();//排序方式

	@Override
    public void Init(JSONObject jObject)
    {
        // All reads share one try block. The first JSONException, for example a JSON null under an
        // int key, is printed and skips the remaining keys, including the nested condition and
        // sort objects if it comes before them.
        super.Init(jObject);
        try
        {          
            if (jObject.has("OwnerType")) { this.OwnerType = jObject.getInt("OwnerType"); }            
            if (jObject.has("OwnerId")) { this.OwnerId = jObject.getLong("OwnerId"); }            
            if (jObject.has("RelatedBookName")) { this.RelatedBookName = jObject.getString("RelatedBookName"); }            
            if (jObject.has("RelatedPublisherName")) { this.RelatedPublisherName = jObject.getString("RelatedPublisherName"); }            
            if (jObject.has("RelatedAuthorName")) { this.RelatedAuthorName = jObject.getString("RelatedAuthorName"); }
            
            if (jObject.has("name")) { this.name = jObject.getString("name"); }
            if (jObject.has("RelatedUserId")) { this.RelatedUserId = jObject.getLong("RelatedUserId"); }
            
            // A condition value that is not a JSON object makes getJSONObject throw, which ends
            // the parse here.
            if (jObject.has("condition"))
            {
                JSONObject con = jObject.getJSONObject("condition");
                if (con.has("anew")) { this.condition.anew = con.getInt("anew"); }
                if (con.has("pageNo")) { this.condition.pageNo = con.getInt("pageNo"); }
                if (con.has("countPerPage")) { this.condition.countPerPage = con.getInt("countPerPage"); }
                if (con.has("beginTime")) { this.condition.beginTime = con.getString("beginTime"); }
                if (con.has("endTime")) { this.condition.endTime = con.getString("endTime"); }
                if (con.has("reason")) { this.condition.reason = con.getInt("reason"); }
                if (con.has("minImp")) { this.condition.minImp = con.getInt("minImp"); }
                if (con.has("maxImp")) { this.condition.maxImp = con.getInt("maxImp"); }
                if (con.has("trainNo")) { this.condition.trainNo = con.getInt("trainNo"); }
                if (con.has("bookId")) { this.condition.bookId = con.getInt("bookId"); }
                if (con.has("orgType")) { this.condition.orgType = con.getInt("orgType"); }                
                
                // markNumber sits inside condition but fills this entity's markNumberArray, not a
                // field of condition. For example, {"condition":{"markNumber":[4,6]}} gives {4,
                // 6}. A missing key leaves the array as it was, which is null on a new entity.
                if (con.has("markNumber"))
                {
                    JSONArray temp = con.getJSONArray("markNumber");
                    this.markNumberArray = new long[temp.length()];
                    for(int i = 0; i < temp.length(); i++)
                    {     
                        long t = temp.getLong(i);
                        this.markNumberArray[i] = t;
                    }
                }
            }
            
            // Only the three listed sort keys are copied; any other keys in the nested object are
            // ignored.
            if (jObject.has("sort"))
            {
                JSONObject s = jObject.getJSONObject("sort");
                if (s.has("descended")){  this.sort.descended = s.getInt("descended"); }
                if (s.has("sortEle")){ this.sort.sortEle = s.getInt("sortEle"); }
                if (s.has("reasonValue")){ this.sort.reasonValue = s.getInt("reasonValue");}
            }
        }
        catch (JSONException jex)
        {
            jex.printStackTrace();
        }
    }
}
