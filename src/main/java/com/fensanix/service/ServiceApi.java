/*
 * Builds client-side requests for a remote question-and-record service and for the WeChat login
 * API, then hands each one to a task object that runs it and reports the outcome to an
 * IServiceCompletedListener. Every instance shares the same static base addresses, so changing
 * them through the static setters affects all later calls. Simple lookups place their arguments
 * into the URL path and use ServiceAsyncTask. Richer calls fill a HashMap of named values, with
 * lists and nested objects turned into org.json values, and pass it to StreamAsyncTask or to an
 * upload or download task. A few methods send no request and only return a resource URL. Each
 * public request method returns before the request finishes, and the result arrives only through
 * the listener.
 */
package com.fensanix.service;

import com.fensanix.entity.ParseResultTable;
import com.fensanix.entity.RowData;
import com.fensanix.entity.weixinLoginUserInfo;
import com.fensanix.tool.ServiceTool;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state, so any number of instances behave the same. Only the static address
 * fields below are shared between them, and each request method builds a new task every time it is
 * called, so two calls always produce two separate requests.
 */
public class ServiceApi{
	/**
	 * Root address of the question-and-record service. It is static and mutable, so a change made
	 * through SetServerBaseUrl is seen by every instance and by every request built after that
	 * change.
	 */
	private static String serverBaseUrl ="http://203.0.113.10";
	
	/**
	 * Must stay declared after serverBaseUrl, because a static initializer may not refer by simple
	 * name to a field declared later. Only SetServerBaseUrl keeps this prefix in step with the
	 * root. Assigning the root any other way would leave this prefix pointing at the old address.
	 */
	private static String serviceURL = serverBaseUrl+"/QaService.svc/rest/";
	
	
	/**
	 * Returns the bare root without the service suffix. Use GetQaServerUrl when the full request
	 * prefix is needed.
	 */
	public static String GetServerBaseUrl(){
		return serverBaseUrl;
	}
	/* 设置新的服务器地址，并同时更新接口前缀 */
	public static void SetServerBaseUrl(String url){
		// The root is assigned first because the next line reads it. The suffix is appended as it
		// stands, so a root that already ends in a slash produces a double slash before
		// QaService.svc.
		serverBaseUrl = url;
		// Requests already started, and URL strings already returned by the Retrieve...Pic style
		// methods, keep the address they were built with. Only calls made after this line pick up
		// the new prefix.
		serviceURL = serverBaseUrl+"/QaService.svc/rest/";
	}
	/* 微信接口的地址，默认为微信的固定地址 */
	private static String weiXinBaseUrl = "https://api.weixin.qq.com";
	/**
	 * Affects only getWeiXinAccessToken and getWeiXinUserInfo. Neither the service root nor
	 * serviceURL is touched by this setter.
	 */
	public static void SetWeiXinBaseUrl(String url){
		weiXinBaseUrl = url;
	}
	/**
	 * Returns the full prefix that every service call below appends its endpoint name to.
	 */
	public static String GetQaServerUrl(){
		return serviceURL;
	}


	
	/* 注册demo账户
	 * String token:注册的Demo用户的token
	 * 事件参数：LoginResult
	 * */
	public void RegisterDemoUser(String token,IServiceCompletedListener listener){
		// Path-style call: each argument becomes a URL segment in the order written. The Class
		// passed to the task is the type named in the header comment as the event argument.
		String url = serviceURL+"RegisterDemoUser/"+token;
    	ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,LoginResult.class);
		sTask.execute();
	}
	
	/* 检查Android版本
	 * 事件参数：Result
	 */
	public void CheckAndroidVersion(String version,IServiceCompletedListener listener){
		// The version string is appended exactly as given, with nothing added after it.
		String url = serviceURL+"CheckAndroidVersion/"+version;
    	ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,Result.class);
		sTask.execute();
	}
	/*发送手机验证码
	 * @param telPhone：手机号
	 * @param SmsType：短信类型
	 * 事件参数：Result
	 * */
	public void SendTelValidCode(String telPhone,int SmsType,IServiceCompletedListener listener) {
		// The int SmsType is rendered in decimal. A type of 2 therefore yields a path ending in
		// the phone number, then "/2".
		String url = serviceURL+"SendTelValidCode/"+telPhone+"/"+SmsType;
    	ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,Result.class);
		sTask.execute();
	}
	/*发送邮箱验证激活码
	 * 事件参数：Result
	 * */
	public void SendValidEmailActive(String EmailAddress,IServiceCompletedListener listener) {
		// The address becomes the last path segment as it is passed in.
		String url = serviceURL+"SendValidEmailActive/"+EmailAddress;
		ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,Result.class);
		sTask.execute();
	}
	
	/* 批量获取历史cardPic
	 * 事件参数：HistoricCardPicsResult
	 * */
	public void HistoricCardPics(String token,IServiceCompletedListener listener) {
		// Only the token identifies whose pictures come back. There is no paging argument on this
		// call.
		String url = serviceURL+"HistoricCardPics/"+token;
    	ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,HistoricCardPicsResult.class);
		sTask.execute();
	}
	/*  获取所有的反馈记录
	 * 事件参数 FeedBackResult
	 * */
	public void FeedbackList(String token,IServiceCompletedListener listener) {
		// Same token-only path shape as HistoricCardPics; only the endpoint name and the result
		// type differ.
		String url = serviceURL+"FeedbackList/"+token;
    	ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,FeedBackResult.class);
		sTask.execute();
	}
	/* 获取老师的题库(包括试题模板)
	 * @param sortElement 排序字段
	 * @param descend 是否降序
	 * 事件参数：QuestionPaperResult
	 */
	public void QuestionPaper(String token, int sortElement, int descend,IServiceCompletedListener listener) {
		// Map-style call. The fixed "Android" segment names the endpoint variant, and the
		// arguments travel in the map instead of the path.
		String url = serviceURL + "QuestionPaper/Android";
		

		// The int arguments are autoboxed to Integer when they are put into the map. The map is
		// built fresh for each call, so nothing leaks from one request into the next.
		HashMap<String, Object> kvs = new HashMap<String, Object>();

		kvs.put("token", token);
		kvs.put("sortElement", sortElement);
		kvs.put("descend", descend);

		StreamAsyncTask task = new StreamAsyncTask(url, kvs, listener,
				QuestionPaperResult.class);
		task.execute();
	}
	/* 获取某一个试题模板中的试题
	 * @param PaperTemplateId 试题模板Id
	 * @param sortElement 排序字段
	 * @param descend 是否降序
	 * 事件参数：QuestionPaperResult
	 */

	public void QueryCurrentPaperTemplateQuestion(String token,
			long PaperTemplateId, int sortElement, int descend,IServiceCompletedListener listener) {
		// Same shape as QuestionPaper plus the template id, and it parses into the same
		// QuestionPaperResult type.
		String url = serviceURL + "QueryCurrentPaperTemplateQuestion/Android";
		HashMap<String, Object> kvs = new HashMap<String, Object>();

		kvs.put("token", token);
		// The long id is boxed to Long. The key keeps its capital P, and JSON keys are
		// case-sensitive.
		kvs.put("PaperTemplateId", PaperTemplateId);
		kvs.put("sortElement", sortElement);
		kvs.put("descend", descend);

		StreamAsyncTask task = new StreamAsyncTask(url, kvs, listener,
				QuestionPaperResult.class);
		task.execute();
		
	}
	
	/* 查看拍照图片的历史解析结果
	 * 事件参数：CardPicParseResult
	 * */
	public void HistoricParseResult(String token,long srcPicId,IServiceCompletedListener listener) {
		// The endpoint path is HistoricSubmitedParseResult, not the method's name. The token comes
		// first, then the picture id.
		String url = serviceURL+"HistoricSubmitedParseResult/"+token+"/"+srcPicId;
    	ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,CardPicParseResult.class);
		sTask.execute();
	}
	/* 用户登录：账号和密码放在POST的正文里，不进URL
	 * 事件参数：LoginResult
	 * */
	public void Login(String account, String password,IServiceCompletedListener listener) {
		// The three keys below are the entire request map. No token is sent, because this call is
		// the one that yields a LoginResult.
		String url = serviceURL+"Login/Android";
		HashMap<String, Object> kvs = new HashMap<String, Object>();
		kvs.put("account", account);
		kvs.put("password", password);
		// Sent as the fixed value 1 on every call. The same constant is used by Submit and
		// ThirdPartRegister.
		kvs.put("deviceType", 1);
		StreamAsyncTask task = new StreamAsyncTask(url, kvs, listener, LoginResult.class);
		task.execute();
	}
	/* token合法性检查
	 * 事件参数：LoginResult
	 * */
	public void VerificationToken(String token,IServiceCompletedListener listener) {
		// Returns a LoginResult rather than a plain Result, so the reply has the same shape as the
		// one Login produces.
		String url = serviceURL+"VerificationToken/"+token;
    	ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,LoginResult.class);
		sTask.execute();
	}
	
/* 微信登录后 获取微信api的access_token和openid
 * 参数：appid     微信appid
 *      secret    微信secret
 *      code      微信登录授权后 获取的code 
 * 
 *  * 事件参数：weixinLoginUserInfo
 */
public void getWeiXinAccessToken(String appid,String secret ,String code ,IServiceCompletedListener listener) {
	// Builds the query string on weiXinBaseUrl in the order appid, secret, code. grant_type is
	// always authorization_code, matching the public WeChat OAuth flow in which a login code is
	// exchanged for access_token and openid.
	String url = weiXinBaseUrl+"/sns/oauth2/access_token?appid="+appid+"&secret="+secret+"&code="+code
			+"&grant_type=authorization_code";
	ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,weixinLoginUserInfo.class);
	sTask.execute();
}
/* 获取微信userinfo
 * 参数：access_token   微信客户端返回的acess_token
 *      openid          对应的openid
 * 
 *  * 事件参数：weixinLoginUserInfo
 */
public void getWeiXinUserInfo(String access_token,String openid ,IServiceCompletedListener listener) {
	// Needs the access_token and openid that getWeiXinAccessToken delivers, so it must run after
	// that call has completed. Both WeChat calls parse into weixinLoginUserInfo.
	String url = weiXinBaseUrl+"/sns/userinfo?access_token="+access_token+"&openid="+openid;
	ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,weixinLoginUserInfo.class);
	sTask.execute();
}
	/* 重置密码前的验证码授权
	 * if(sucess){
	 *   可以重置密码
	 * }else{
	 *   不可以重置密码
	 * }
	 * 
	 * */
	public void ResetPasswordAuthorize(String tel, String validCode,IServiceCompletedListener listener) {
		// The phone number and the code are both path segments. The listener's Result decides
		// whether the reset may go ahead.
		String url = serviceURL+"ResetPasswordAuthorize/"+tel+"/"+validCode;
    	ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,Result.class);
		sTask.execute();
	}
	/* 验证码修改手机号
	 * 事件参数：Result
	 * */
	public void ModifyUserTelphone(String token,String tel, String validCode,IServiceCompletedListener listener) {
		// Three path segments in the order token, new phone number, code.
		String url = serviceURL+"ModifyUserTelphone/"+token+"/"+tel+"/"+validCode;
    	ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,Result.class);
		sTask.execute();
	}
	/* 重置密码
	 * params:
	 *     tel:用户注册时的手机号，用于确认当前用户的身份；
	 *     password：更新后的新密码；
	 * 
	 * */
	public void ResetPassword(String tel, String password, IServiceCompletedListener listener) {
		// The phone number is sent under the key "telephone", not "tel". No token is sent, so
		// identity rests on the earlier ResetPasswordAuthorize step.
		String url = serviceURL + "ResetPassword/Android";

		HashMap<String, Object> kvs = new HashMap<String, Object>();

		kvs.put("telephone", tel);
		kvs.put("password", password);

		StreamAsyncTask task = new StreamAsyncTask(url, kvs, listener,
				Result.class);
		task.execute();
	}
	
	/* 修改密码
	 * params:
	 *     String token:用户当前token。
	 *     String oldPassword，当前账户的旧密码；
	 *     String newPassword，用户输入的账户新密码；
	 * 
	 * */
	public void ModifyPassword(String token, String oldPassword,String newPassword, IServiceCompletedListener listener) {
		// The endpoint is ModifyUserPassword. The old password and the new one travel together in
		// a single map.
		String url = serviceURL + "ModifyUserPassword/Android";
		
		HashMap<String, Object> kvs = new HashMap<String, Object>();

		kvs.put("token",token);
		kvs.put("oldPassword", oldPassword);
		kvs.put("newPassword", newPassword);

		StreamAsyncTask task = new StreamAsyncTask(url, kvs, listener,
				Result.class);
		
		task.execute();
	}
	

	/* 注册功能（非第三方登录）
	 * params：String email：邮箱
	 *         String telNum：手机号码
	 *         String password：密码
	 *         String nickName：昵称
	 *         int role：角色
	 *         int PublisherType：出版社类型
	 *         String identityCode：验证码，为空串时不提交
	 *         String demoToken：当前demo用户的token
	 *         deviceType固定提交1
	 * */
	public void Submit(String email, String telNum,String password, String nickName, int role,int PublisherType,String identityCode,String demoToken,IServiceCompletedListener listener) {
		// Builds the registration map. Eight keys are always present, and validCode is added only
		// for a non-empty code.
		String url = serviceURL+"RegisterUser/Android";
		
		HashMap<String, Object> kvs = new HashMap<String, Object>();

		kvs.put("email",email);
		kvs.put("telephone",telNum);
		kvs.put("password",password);
		kvs.put("nickName",nickName);
		kvs.put("role",role);
		kvs.put("PublisherType",PublisherType);
		// Same fixed device value as in Login.
		kvs.put("deviceType",1);
		kvs.put("demoToken",demoToken);
		
		
		// identityCode must not be null: equals is called on it directly, so null throws
		// NullPointerException before any request is built.
		if(!identityCode.equals("")){
			kvs.put("validCode",identityCode);
		}

		StreamAsyncTask task = new StreamAsyncTask(url, kvs, listener,
				Result.class);
		task.execute();
	}


	/* 提交一条反馈信息
	 * params：contactInfo：用户填写的其他联系方式
	 *         message：反馈信息
	 *         token：当前用户token
	 * */
	public void SubmitFeedBack(String token, String contactInfo,String message, IServiceCompletedListener listener) {
		// Three keys; the contact info and the message are sent exactly as typed.
		String url = serviceURL + "SubmitFeedBack/Android";

		HashMap<String, Object> kvs = new HashMap<String, Object>();
		kvs.put("token", token);
		kvs.put("contactInfo", contactInfo);
		kvs.put("message", message);

		StreamAsyncTask task = new StreamAsyncTask(url, kvs, listener,
				Result.class);

		task.execute();
	}
	
	/* 第三方登录
	 * params：String openId：第三方登录id
	 *         int thirdPart：第三方类型
	 * */
	public void ThirdPartLogin(String openId,int thirdPart ,IServiceCompletedListener listener) {
		// The path ends in the literal 1 after openId and thirdPart. thirdPart is rendered in
		// decimal.
		String url = serviceURL+"ThirdPartLogin/"+openId+"/"+thirdPart+"/"+1;
    	ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,LoginResult.class);
		sTask.execute();
	}
	/* 第三方注册功能
	 * params：String nickName：昵称
	 *         String HeadUrl:头像地址
	 *         String QQ：QQ号码
	 *         String WeChart：WeChart号码
	 *         int role：角色
	 *         int PublisherType：出版社类型
	 *         int thirdPart：第三方类型
	 *         deviceType固定提交1
	 * */
	public void ThirdPartRegister(String nickName, String HeadUrl,String QQ,String WeChart,int role,int PublisherType,int thirdPart, 
			                                                                                             IServiceCompletedListener listener) {
		// Unlike Submit, this call reports a LoginResult, so the listener receives login-shaped
		// data after registering.
		String url = serviceURL+"ThirdPartRegister/Android";
		
		HashMap<String, Object> kvs = new HashMap<String, Object>();

		kvs.put("nickName",nickName);
		kvs.put("QQ",QQ);
		kvs.put("WeChart",WeChart);
		kvs.put("role",role);
		kvs.put("PublisherType",PublisherType);
		kvs.put("thirdPart",thirdPart);
		kvs.put("HeadUrl",HeadUrl);
		// Same fixed device value as in Submit.
		kvs.put("deviceType",1);
		
		
		StreamAsyncTask task = new StreamAsyncTask(url, kvs, listener,
				LoginResult.class);
		task.execute();
	}
	/* 添加新的班级
	 * params：
	 *         String token:用户当前token。
	 *         String className:班级名称
	 *         String brief:简介
	 *         long schoolId:学校id
	 *         String schoolName:学校名称
	 * */

    public void AddClass(String token, String className, String brief,long schoolId, String schoolName,IServiceCompletedListener listener) {
		// Both the school id and the school name are sent, so the two must describe the same
		// school.
		String url = serviceURL +"AddClass/Android";
		HashMap<String, Object> kvs = new HashMap<String, Object>();
		kvs.put("token",token);
		kvs.put("className",className);
		kvs.put("brief",brief);
		kvs.put("schoolName",schoolName);
		kvs.put("schoolId",schoolId);
		StreamAsyncTask task = new StreamAsyncTask(url, kvs, listener,Result.class);
		task.execute();
	}	/* 申请进入指定班级
	 * params：
	 *         String token:用户当前token。
	 *         long classId:班级id
	 * */
	public void RequestToClass(String token, long classId,IServiceCompletedListener listener) {
		// Only the token and the class id are sent. The reply is a plain Result.
		String url = serviceURL + "RequestToClass/Android";
		HashMap<String, Object> kvs = new HashMap<String, Object>();

		kvs.put("token",token);
		kvs.put("classId",classId);

		StreamAsyncTask task = new StreamAsyncTask(url, kvs, listener,Result.class);
		task.execute();
	}
	/* 修改班级信息
	 * params：String token:用户当前token。
	 *         long classId,
	 *         String newClassName,
	 *         String newBrief
	 * */
	public void ModifyClass(String token, long classId,String newClassName,String newBrief,IServiceCompletedListener listener) {
		// Both new fields are always sent, so pass the current value of any field that should stay
		// unchanged.
		String url = serviceURL+"ModifyClass/Android";
		HashMap<String, Object> kvs = new HashMap<String, Object>();
		kvs.put("token",token);
		kvs.put("classId",classId);
		kvs.put("newClassName",newClassName);
		kvs.put("newBrief",newBrief);

		StreamAsyncTask task = new StreamAsyncTask(url, kvs, listener,Result.class);
		task.execute();
	}
	/* 邀请用户加入指定班级
	 * params：String token:用户当前token。
	 *         String desUserEmailOrTel:被邀请人的邮箱或手机号
	 *         String personNoStr:被邀请人的学号
	 *         long classId
	 * */
	public void InviteUserToClass(String token,String desUserEmailOrTel,String personNoStr, long classId, IServiceCompletedListener listener) {
		// The invitee is identified by email or phone number in a single string, plus a personal
		// number string.
		String url = serviceURL + "InviteUserToClass/Android";
		HashMap<String, Object> kvs = new HashMap<String, Object>();
		kvs.put("token",token);
		kvs.put("desUserEmailOrTel",desUserEmailOrTel);
		kvs.put("personNoStr",personNoStr);
		kvs.put("classId",classId);

		StreamAsyncTask task = new StreamAsyncTask(url, kvs, listener,Result.class);
		task.execute();
	}
	/* 提交用户信息，新头像，花名
	 * @param token 用户token
	 * @param nickName 花名
	 * @param formalName 真名
	 * @param email 邮箱
	 * @param birthday 生日
	 * @param addPicFileList 头像文件
	 * */

	public void ModifyUser(String token, String nickName,
			String formalName, String email, String birthday,
			List<File> addPicFileList, IServiceCompletedListener listener) {
		// The text fields go in the map, and the picture files are handed separately to
		// ModifyUserAsyncTask. Unlike ModifyUserRecord and UploadCardPic, no count of files is
		// added to the map.
		String url = serviceURL+"ModifyUser/Android";
		HashMap<String, Object> kvs = new HashMap<String, Object>();
		kvs.put("token",token);
		kvs.put("nickName",nickName);
		kvs.put("formalName",formalName);
		kvs.put("email",email);
		kvs.put("birthday",birthday);

		ModifyUserAsyncTask task = new ModifyUserAsyncTask(url,  kvs, addPicFileList,listener,Result.class);
		task.execute();
	}
	
	/* 处理加入班级的消息(同意/不同意)
	 * params：
	 *         String token:用户当前token。
	 *         long msgId:消息Id
	 *         int resType:处理结果
	 * */
	
	public void HandleJoinClassMessage(String token, long msgId, int resType,IServiceCompletedListener listener) {
		// resType carries the accept or decline outcome as an int. The message is identified by
		// msgId.
		String url = serviceURL + "HandleJoinClassMessage/Android";
		HashMap<String, Object> kvs = new HashMap<String, Object>();

		kvs.put("token",token);
		kvs.put("msgId",msgId);
		kvs.put("resType",resType);

		StreamAsyncTask task = new StreamAsyncTask(url, kvs, listener,Result.class);
		task.execute();
		
	}
	/* 获取单条错题记录
	 * params：
	 *         long recordId:记录id
	 * */
	public void RetrieveRecord(String token,long recordId,IServiceCompletedListener listener){
		// Path-style call with the token, then the record id.
		String url = serviceURL+"RetrieveRecord/"+token+"/"+recordId;
    	ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,QaRecordResult.class);
		sTask.execute();
	}
	/* 筛选复习/个人统计
	 * params：
	 *         String token:用户当前token。
	 *         QueryRecordCondition condition ,
	 *         SortManner sort
	 * */

	public void QueryRecordList(String token,QueryRecordCondition condition,SortManner sort,IServiceCompletedListener listener){
		// condition and sort must not be null: their fields are read directly, so a null throws
		// before any request is built.
		String url = serviceURL+"QueryRecordListForAndroid/Android";
		HashMap<String, Object> kvs = new HashMap<String, Object>();

		kvs.put("token",token);
		
		// Copies nine condition fields. trainNo and orgType, which the class-level queries send,
		// are not part of this personal query.
		HashMap<String, Object> conditionMap = new HashMap<String, Object>();
        conditionMap.put("anew", condition.anew);
        conditionMap.put("pageNo", condition.pageNo);
        conditionMap.put("countPerPage", condition.countPerPage);
        conditionMap.put("beginTime", condition.beginTime);
        conditionMap.put("endTime", condition.endTime);
        conditionMap.put("reason", condition.reason);
        conditionMap.put("bookId", condition.bookId);
        conditionMap.put("minImp", condition.minImp);
        conditionMap.put("maxImp", condition.maxImp);
        // Converted to a JSONObject so the server receives condition as one nested object rather
        // than as flat top-level keys.
        JSONObject conditionJson = ServiceTool.ConvertToJSONObject(conditionMap);
		kvs.put("condition",conditionJson);
		
		// The same three sort fields are sent by every query method below.
		HashMap<String, Object> sortMap = new HashMap<String, Object>();
		sortMap.put("descended", sort.descended);
		sortMap.put("sortEle", sort.sortEle);
		sortMap.put("reasonValue", sort.reasonValue);
		JSONObject sortJson = ServiceTool.ConvertToJSONObject(sortMap);
		kvs.put("sort",sortJson);
		
		// Parsed as RecordListResult. The class and official-book queries use
		// ClassRecordListResult instead.
		StreamAsyncTask task = new StreamAsyncTask(url, kvs, listener,RecordListResult.class);
		task.execute();
    }
	/* 筛选班级复习
	 * params：
	 *         String token:用户当前token。
	 *         long classId：班级Id
	 *         QueryRecordCondition condition ,
	 *         SortManner sort,
	 *         long[] markNumber: 按其长度提交等量的0
	 *         long recordCount: 当前班级总错题数
     *         long StudentCount: 当前班级学生数目
	 * */

	public void QueryClassRecordList(String token,long classId, QueryRecordCondition condition,SortManner sort,long[] markNumber, long recordCount,long StudentCount,IServiceCompletedListener listener){
		// Adds classId at the top level. The condition carries eleven filter fields plus the two
		// counts and the mark list.
		String url = serviceURL+"ClassRecords/Android";
		HashMap<String, Object> kvs = new HashMap<String, Object>();

		kvs.put("token",token);
		kvs.put("classId",classId);
		
		HashMap<String, Object> conditionMap = new HashMap<String, Object>();
        conditionMap.put("anew", condition.anew);
        conditionMap.put("pageNo", condition.pageNo);
        conditionMap.put("countPerPage", condition.countPerPage);
        conditionMap.put("beginTime", condition.beginTime);
        conditionMap.put("endTime", condition.endTime);
        conditionMap.put("reason", condition.reason);
        conditionMap.put("minImp", condition.minImp);
        conditionMap.put("maxImp", condition.maxImp);
        conditionMap.put("trainNo",condition.trainNo);
        conditionMap.put("bookId", condition.bookId);
        conditionMap.put("orgType",condition.orgType);
        // The two counts travel inside condition, not at the top level. The second one uses the
        // capitalised key "StudentCount".
        conditionMap.put("recordCount", recordCount);
        conditionMap.put("StudentCount",StudentCount);
        // Only the length of markNumber matters here. An array of length 3 gives [0,0,0], and its
        // actual values are never read.
        JSONArray markJson = new JSONArray();
        for (int i = 0; i < markNumber.length; i++) {
			markJson.put(0);
		}
        // markJson is put into the map as a JSONArray, so it nests inside the condition object.
        conditionMap.put("markNumber",markJson);
        JSONObject conditionJson = ServiceTool.ConvertToJSONObject(conditionMap);
		kvs.put("condition",conditionJson);
		
		HashMap<String, Object> sortMap = new HashMap<String, Object>();
		sortMap.put("descended", sort.descended);
		sortMap.put("sortEle", sort.sortEle);
		sortMap.put("reasonValue", sort.reasonValue);
		JSONObject sortJson = ServiceTool.ConvertToJSONObject(sortMap);
		kvs.put("sort",sortJson);
		
		// Both this call and OfficialPractiseQuestionList parse into ClassRecordListResult.
		StreamAsyncTask task = new StreamAsyncTask(url, kvs, listener,ClassRecordListResult.class);
		task.execute();
    }
	/* 筛选表达式保存
	 * @param token ：用户token。
	 * @param classId ：班级Id
	 * @param name : 筛选条件表达式的名字
	 * @param  condition ,
	 * @param  sort,
	 * @param  markNumber 标记统计
	 * */
    public void AddScreenConditions(String token,long classId,String name, QueryRecordCondition condition,SortManner sort,long[] markNumber,IServiceCompletedListener listener)
	{

		// Saves a named filter. name and classId sit at the top level, beside the nested condition
		// and sort objects.
		String url = serviceURL+"AddScreenConditions/Android";
		HashMap<String, Object> kvs = new HashMap<String, Object>();
		
		kvs.put("token",token);
		kvs.put("name",name);
		kvs.put("classId",classId);
		
		
		HashMap<String, Object> conditionMap = new HashMap<String, Object>();
        conditionMap.put("anew", condition.anew);
        conditionMap.put("pageNo", condition.pageNo);
        conditionMap.put("countPerPage", condition.countPerPage);
        conditionMap.put("beginTime", condition.beginTime);
        conditionMap.put("endTime", condition.endTime);
        conditionMap.put("reason", condition.reason);
        conditionMap.put("minImp", condition.minImp);
        conditionMap.put("maxImp", condition.maxImp);
        conditionMap.put("trainNo",condition.trainNo);
        conditionMap.put("bookId", condition.bookId);
        conditionMap.put("orgType",condition.orgType);
        // Unlike the query methods, the real values are copied here. [3,0,5] is sent as [3,0,5].
        JSONArray markJson = new JSONArray();
        for (int i = 0; i < markNumber.length; i++) {
			markJson.put(markNumber[i]);
		}
        conditionMap.put("markNumber",markJson);
        JSONObject conditionJson = ServiceTool.ConvertToJSONObject(conditionMap);
		kvs.put("condition",conditionJson);
		
		HashMap<String, Object> sortMap = new HashMap<String, Object>();
		sortMap.put("descended", sort.descended);
		sortMap.put("sortEle", sort.sortEle);
		sortMap.put("reasonValue", sort.reasonValue);
		JSONObject sortJson = ServiceTool.ConvertToJSONObject(sortMap);
		kvs.put("sort",sortJson);
		
		// Only success or failure comes back, as a Result.
		StreamAsyncTask task = new StreamAsyncTask(url, kvs, listener,Result.class);
		task.execute();
	}
    /* 获取筛选表达式列表
   	 * params：
   	 *      token:用户token
   	 *      classId：班级Id
   	 * */
    public void RetrieveScreenConditionsList(String token,long classId,IServiceCompletedListener listener){
    	// Class-level list: token, then the class id, in the path.
    	String url = serviceURL+"RetrieveScreenConditionsList/"+token+"/"+classId;
    	ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,ScreenConditionsResult.class);
		sTask.execute();
    }

    /* 获取筛选表达式列表【个人】
   * params：
   *      token:用户token
   * */
    public void RetrievePersonScreenConditionsList(String token,IServiceCompletedListener listener){
    	// Personal variant: no class id, only the token.
    	String url = serviceURL+"RetrievePersonScreenConditionsList/"+token;
    	ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,ScreenConditionsResult.class);
		sTask.execute();
    }

    /* 删除保存的筛选表达式
   	 * params：
   	 *      token:用户token
   	 *      bookId：筛选表达式的ID
   	 * 
   	 * */
    
    
    public void DeleteScreenConditions(String token,long bookId,IServiceCompletedListener listener){
    	// Despite its name, the bookId argument is used here as the id of the saved filter. It
    	// becomes the last path segment.
    	String url = serviceURL+"DeleteScreenConditions/"+token+"/"+bookId;
    	ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,Result.class);
		sTask.execute();
    }
    
    
    
    /* 官方题集错题列表
	 * params：
	 *         String token:用户当前token。
	 *         long bookId:官方题集id
	 *         QueryRecordCondition condition ,
	 *         SortManner sort,
	 *         long[] markNumber: 按其长度提交等量的0
	 * */


	public void OfficialPractiseQuestionList(String token,long bookId, QueryRecordCondition condition,SortManner sort,long[] markNumber, long recordCount,long studentCount,IServiceCompletedListener listener){
		// bookId is sent at the top level, and condition.bookId is also sent inside condition. The
		// two are taken from separate sources.
		String url = serviceURL+"OfficialPractiseQuestionList/Android";
		HashMap<String, Object> kvs = new HashMap<String, Object>();

		kvs.put("token",token);
		kvs.put("bookId",bookId);

		HashMap<String, Object> conditionMap = new HashMap<String, Object>();
		conditionMap.put("anew", condition.anew);
		conditionMap.put("pageNo", condition.pageNo);
		conditionMap.put("countPerPage", condition.countPerPage);
		conditionMap.put("beginTime", condition.beginTime);
		conditionMap.put("endTime", condition.endTime);
		conditionMap.put("reason", condition.reason);
		conditionMap.put("minImp", condition.minImp);
		conditionMap.put("maxImp", condition.maxImp);
		conditionMap.put("trainNo", condition.trainNo);
		conditionMap.put("bookId", condition.bookId);
		conditionMap.put("orgType", condition.orgType);
		// The lower-case key "studentCount" is used here, while QueryClassRecordList sends
		// "StudentCount".
		conditionMap.put("recordCount",recordCount);
		conditionMap.put("studentCount",studentCount);

		// As in QueryClassRecordList, only the array length is used, and every element is sent as
		// 0.
		JSONArray markJson = new JSONArray();
		for (int i = 0; i < markNumber.length; i++) {
			markJson.put(0);
		}
		conditionMap.put("markNumber",markJson);
		JSONObject conditionJson = ServiceTool.ConvertToJSONObject(conditionMap);
		kvs.put("condition",conditionJson);

		HashMap<String, Object> sortMap = new HashMap<String, Object>();
		sortMap.put("descended", sort.descended);
		sortMap.put("sortEle", sort.sortEle);
		sortMap.put("reasonValue", sort.reasonValue);

		JSONObject sortJson = ServiceTool.ConvertToJSONObject(sortMap);
		kvs.put("sort",sortJson);

		StreamAsyncTask task = new StreamAsyncTask(url, kvs, listener,ClassRecordListResult.class);
		task.execute();
	}
	
	/* 查看数学的该公式对应PicId的url地址
	 * params：
	 *         String token:用户当前token。
	 *         int picId:图片ID
	 *   return   URL
	 * */
	public String RetrieveMathEquationPic(String token,int picId){
	
		
		// Sends no request. The URL is only built and returned, for the caller to fetch. picId is
		// an int here, unlike the long ids in the other picture methods.
		String url = serviceURL+"RetrieveMathEquationPic/"+token+"/"+picId;
		return url;
	}
	
	
	/* 获取当前用户(班级)列表
	 * params：String token:用户当前token。
	 * */
	public void RetrieveClassList(String token,IServiceCompletedListener listener){
		// The endpoint path is RetrieveUserClass, which does not match the method's name.
		String url = serviceURL+"RetrieveUserClass/"+token;
    	ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,ClassListResult.class);
		sTask.execute();
	}
	
	/* 获取班级详情
	 * params：String token:用户当前token。
	 * params：long cId:班级Id
	 * */
	public void RetrieveClassDetail(String token,long cId,IServiceCompletedListener listener){
		// The token comes first, then the class id.
		String url = serviceURL+"RetrieveClassDetail/"+token+"/"+cId;
    	ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,ClassDetailResult.class);
		sTask.execute();
	}
	
	/* 获取消息列表
	 * params：String token:用户当前token。
	 * */
	public void RetrieveMessages(String token,IServiceCompletedListener listener){
		// Token-only path; the list is parsed as MessageListResult.
		String url = serviceURL+"RetrieveMessages/"+token;
    	ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,MessageListResult.class);
		sTask.execute();
	}

	/* 根据rowId，获取原行集合
	 * result：RecordSourseResult
	 * */
	public void RecordSrcRow(String token, long rowId,IServiceCompletedListener listener){
		// rowId becomes the last path segment. The reply is a RecordSourseResult.
		String url = serviceURL+"RecordSrcRow/"+token+"/"+rowId;
    	ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,RecordSourseResult.class);
		sTask.execute();
	}

	/* 根据当前用户token,获取当前用户的相关info
	 * result：UserDetailResult
	 * */
	public void RetrieveUserDetail(String token,IServiceCompletedListener listener){
		// Token-only path; the reply is a UserDetailResult.
		String url = serviceURL+"RetrieveUserDetail/"+token;
    	ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,UserDetailResult.class);
		sTask.execute();
	}
	
	/* 获取候选学校列表
	 * param token:用户token
	 * result：CandidateSchoolListResult
	 * */
	public void RetrieveCandidateSchoolList(String token,IServiceCompletedListener listener){
		// The endpoint path is CandidateSchoolList, without a Retrieve prefix.
		String url = serviceURL+"CandidateSchoolList/"+token;
    	ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,CandidateSchoolListResult.class);
		sTask.execute();
	}
	
	/* 获取指定学校里的候选班级列表
	 * @param token：用户token
	 * @param sId:学校id
	 * result：CandidateClassListResult
	 * */
	public void RetrieveCandidateClassList(String token,long sId,IServiceCompletedListener listener){
		// The school id returned by RetrieveCandidateSchoolList is the value to pass as sId.
		String url = serviceURL+"CandidateClassList/"+token+"/"+sId;
    	ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,CandidateClassListResult.class);
		sTask.execute();
	}
	/* 获取用户头像url
	 * @param token:用户token
	 * @param userId：目标用户id
	 * @return 返回该用户头像对应的Url
	 * */
	public String RetrieveUserHeadPortrait(String token,long userId){
		// Returns the address only; nothing is fetched here.
		String url = serviceURL+"RetrieveUserHeadPortrait/"+token+"/"+userId;
		return url;
	}
	
	/* 获取出版社的封面Url以及后台背景图的Url
	 * @param PicId：图片id
	 * @return 返回对应Url
	 * */
	public String RetrievePublisherCoverOrBackPic(long PicId){
		// The only URL built here without a token.
		String url = serviceURL+"RetrievePublisherCoverOrBackPic/"+PicId;
		return url;
	}
		
	/* 获取二进制图片
	 * @param token:用户token
	 * @param picId
	 * @param picType:图片类型
	 * @return 返回该图片对应的Url
	 * */
	public String RetrieveBinaryPic(String token,long picId,int picType){
		// The picture type goes last, in decimal.
		String url = serviceURL+"RetrieveBinaryPic/"+token+"/"+picId+"/"+picType;
		return url;
	}
	
	/* 获取试题预览
	 * @param token:用户token
	 * @param quesId:该试题id
	 * @return 返回该预览图对应的Url
	 * */
	public String RetrieveQuestionPreviewPic(String token,long quesId){
		// Returns the preview address; no request is made.
		String url = serviceURL+"RetrieveQuestionPreviewPic/"+token+"/"+quesId;
		return url;
	}
	
	/* 手动添加新错题
	 * @param token : 用户token
	 * @param opBookId : 官方题集的id
	 * @param practiseNo : 第一题型编号
	 * @param bigNo : 第二题型编号
	 * @param smallNo : 第三题型编号
	 * @param subNo : 第四题型编号
	 * @param score : 分数
	 * @param importance : 重要度
	 * @param reasonType : 错误原因
	 * @param remark : 个人记录
	 * @param picFileList : 上传的所有图片文件List
	 * */
	
	public void AddRecord(String token,long opBookId,int practiseNo,int bigNo,int smallNo,int subNo,int score,int importance,int reasonType,String remark,List<File> picFileList,IServiceCompletedListener listener){
		// No map is built here. Every argument is passed positionally to AddRecordAsyncTask, so
		// the order must match that task's constructor.
		String url = serviceURL+"AddRecord";
		
		AddRecordAsyncTask sT = new AddRecordAsyncTask(url,token,opBookId, practiseNo,bigNo,smallNo, subNo,score,importance,reasonType,remark,picFileList,listener, Result.class);
		sT.execute();
	}
	
	/* 批量添加识别错题
	 * @param token : 用户token
	 * @param srcId ： 该拍照的id
	 * @param tables : 表格，里面含有具体要添加记录的信息集合
	 * */
	public void BatchAddRecord(String token,long srcId,ParseResultTable tables,IServiceCompletedListener listener){
		// This overload sends every row of the table, because it passes null as the row filter.
		String url = serviceURL+"BatchAddRecord";
		HashMap<String, Object> kvs = new HashMap<String, Object>();
		kvs.put("token",token);
		kvs.put("cardPicId",srcId);
		// A null filter means no filtering. The returned array holds one table object, or none if
		// JSON building failed.
		JSONArray array = wrapAddRecordData_V101(tables,null);
		kvs.put("tableList", array);
		StreamAsyncTask task = new StreamAsyncTask(url, kvs, listener,Result.class);
		task.execute();
	}
	/* 批量添加识别错题
	 * @param token : 用户token
	 * @param srcId ： 该拍照的id
	 * @param tables : 表格，里面含有具体要添加记录的信息集合
	 * @param rowIds: 若为空，代表无过滤条件，取所有行；若不为空，则只取其中包含的行
	 * @param listener
	 */
	public void BatchAddRecord(String token,long srcId,ParseResultTable tables,List<Long> rowIds, IServiceCompletedListener listener) {
		// Same as the previous overload, except that only rows whose parsedRowId appears in rowIds
		// are sent.
		String url = serviceURL+"BatchAddRecord";
		HashMap<String, Object> kvs = new HashMap<String, Object>();
		kvs.put("token",token);
		kvs.put("cardPicId",srcId);
		JSONArray array = wrapAddRecordData_V101(tables,rowIds);
		kvs.put("tableList", array);
		StreamAsyncTask task = new StreamAsyncTask(url, kvs, listener,Result.class);
		task.execute();
	}
	/**
	 * Serialises one ParseResultTable into a one-element JSONArray. The six header arrays are
	 * always copied in full, while the rows may be filtered. Only JSONException is caught, so a
	 * null table, or a null array inside it, throws a NullPointerException that reaches the
	 * BatchAddRecord caller, and the request is then never sent.
	 */
	private JSONArray wrapAddRecordData_V101(ParseResultTable tables, List<Long> rowIds) {
		JSONArray array = new JSONArray();
		try {
			ParseResultTable tempTable = tables;
			JSONObject currentTable = new JSONObject();
			currentTable.put("TableParsedId",tempTable.TableParsedId);

			JSONArray BookNo = new JSONArray();
			// The six header arrays are copied element by element in index order, so the server
			// sees each one in the same order as the table holds it.
			for (int j = 0; j < tempTable.BookNo.length; j++) {
				BookNo.put(tempTable.BookNo[j]);
			}
			currentTable.put("BookNo",BookNo);

			JSONArray BookNoConfs = new JSONArray();
			for (int j = 0; j < tempTable.BookNoConfs.length; j++) {
				BookNoConfs.put(tempTable.BookNoConfs[j]);
			}
			currentTable.put("BookNoConfs",BookNoConfs);

			JSONArray BookNoPicIds = new JSONArray();
			for (int j = 0; j < tempTable.BookNoPicIds.length; j++) {
				BookNoPicIds.put(tempTable.BookNoPicIds[j]);
			}
			currentTable.put("BookNoPicIds",BookNoPicIds);

			JSONArray PersonNo = new JSONArray();
			for (int j = 0; j < tempTable.PersonNo.length; j++) {
				PersonNo.put(tempTable.PersonNo[j]);
			}
			currentTable.put("PersonNo",PersonNo);

			JSONArray PersonNoConfs = new JSONArray();
			for (int j = 0; j < tempTable.PersonNoConfs.length; j++) {
				PersonNoConfs.put(tempTable.PersonNoConfs[j]);
			}
			currentTable.put("PersonNoConfs",PersonNoConfs);

			JSONArray PersonNoPicIds = new JSONArray();
			for (int j = 0; j < tempTable.PersonNoPicIds.length; j++) {
				PersonNoPicIds.put(tempTable.PersonNoPicIds[j]);
			}
			currentTable.put("PersonNoPicIds",PersonNoPicIds);

			JSONArray RowDataList = new JSONArray();
			for (int j = 0; j < tempTable.RowDataList.length; j++) {
				// A null rowIds keeps every row. Otherwise a row is kept only if its id is in the
				// list. Rows keep their original order, whatever order rowIds is in.
				if (rowIds == null) {
					RowData temp = tempTable.RowDataList[j];
					JSONObject jo = wrapRowData(temp);
					RowDataList.put(jo);
				} else {
					RowData temp = tempTable.RowDataList[j];
					// List.contains compares by equals, so a duplicate id in rowIds has no extra
					// effect.
					if (rowIds.contains(temp.parsedRowId)) {
						JSONObject jo = wrapRowData(temp);
						RowDataList.put(jo);
					}
				}
			}

			currentTable.put("RowDataList",RowDataList);

			JSONArray ModifyCells = new JSONArray();
			// ModifyCells is a List, read with size and get. It is copied whole even when rows are
			// filtered out.
			for (int j = 0; j < tempTable.ModifyCells.size(); j++) {
				ModifyCells.put(tempTable.ModifyCells.get(j));
			}
			currentTable.put("ModifyCells",ModifyCells);

			// The table is added only after every field has been put. If a JSONException is thrown
			// earlier, this line is skipped.
			array.put(currentTable);
		} catch (JSONException e) {
			// After an exception the method still returns normally, with an empty array, and the
			// caller sends that empty tableList.
			e.printStackTrace();
		}
		return array;
	}

	/* 批量添加识别错题
	 * @param token : 用户token
	 * @param srcId ： 该拍照的id
	 * @param tables : 表格，里面含有具体要添加记录的信息集合
	 * @param tablePosition: 取第几组的5行
	 * @param listener
	 */
	public void BatchAddRecord(String token,long srcId,ParseResultTable tables,int tablePosition, IServiceCompletedListener listener) {
		// Sends a single block of five rows, chosen by tablePosition, with no row filter.
		String url = serviceURL+"BatchAddRecord";
		HashMap<String, Object> kvs = new HashMap<String, Object>();
		kvs.put("token",token);
		kvs.put("cardPicId",srcId);
		// tablePosition selects the block. Position 0 covers rows 0 to 4, and position 1 covers
		// rows 5 to 9.
		JSONArray array = wrapAddRecordData_V102(tables,tablePosition,null);
		kvs.put("tableList", array);
		StreamAsyncTask task = new StreamAsyncTask(url, kvs, listener,Result.class);
		task.execute();
	}
	/* 批量添加识别错题
	 * @param token : 用户token
	 * @param srcId ： 该拍照的id
	 * @param tables : 表格，里面含有具体要添加记录的信息集合
	 * @param tablePosition: 取第几组的5行
	 * @param rowIds: 若为空，代表无过滤条件；若不为空，则只取其中包含的行
	 * @param listener
	 */
	public void BatchAddRecord(String token,long srcId,ParseResultTable tables,int tablePosition,List<Long> rowIds, IServiceCompletedListener listener) {
		// Combines the block selection with the id filter. Rows in the block that are absent from
		// rowIds are dropped.
		String url = serviceURL+"BatchAddRecord";
		HashMap<String, Object> kvs = new HashMap<String, Object>();
		kvs.put("token",token);
		kvs.put("cardPicId",srcId);
		JSONArray array = wrapAddRecordData_V102(tables,tablePosition, rowIds);
		kvs.put("tableList", array);
		StreamAsyncTask task = new StreamAsyncTask(url, kvs, listener,Result.class);
		task.execute();
	}

	/**
	 * @param tables:原始数据
	 * @param tablePosition:取第几组的5行作为数据源
	 * @param rowIds：用于过滤row
	 * @return
	 */
	private JSONArray wrapAddRecordData_V102(ParseResultTable tables, int tablePosition, List<Long> rowIds) {
		// Same serialisation as wrapAddRecordData_V101, except that RowDataList is limited to one
		// block of five rows.
		JSONArray array = new JSONArray();
		try {
			ParseResultTable tempTable = tables;
			JSONObject currentTable = new JSONObject();
			currentTable.put("TableParsedId",tempTable.TableParsedId);

			JSONArray BookNo = new JSONArray();
			for (int j = 0; j < tempTable.BookNo.length; j++) {
				BookNo.put(tempTable.BookNo[j]);
			}
			currentTable.put("BookNo",BookNo);

			JSONArray BookNoConfs = new JSONArray();
			for (int j = 0; j < tempTable.BookNoConfs.length; j++) {
				BookNoConfs.put(tempTable.BookNoConfs[j]);
			}
			currentTable.put("BookNoConfs",BookNoConfs);

			JSONArray BookNoPicIds = new JSONArray();
			for (int j = 0; j < tempTable.BookNoPicIds.length; j++) {
				BookNoPicIds.put(tempTable.BookNoPicIds[j]);
			}
			currentTable.put("BookNoPicIds",BookNoPicIds);

			JSONArray PersonNo = new JSONArray();
			for (int j = 0; j < tempTable.PersonNo.length; j++) {
				PersonNo.put(tempTable.PersonNo[j]);
			}
			currentTable.put("PersonNo",PersonNo);

			JSONArray PersonNoConfs = new JSONArray();
			for (int j = 0; j < tempTable.PersonNoConfs.length; j++) {
				PersonNoConfs.put(tempTable.PersonNoConfs[j]);
			}
			currentTable.put("PersonNoConfs",PersonNoConfs);

			JSONArray PersonNoPicIds = new JSONArray();
			for (int j = 0; j < tempTable.PersonNoPicIds.length; j++) {
				PersonNoPicIds.put(tempTable.PersonNoPicIds[j]);
			}
			currentTable.put("PersonNoPicIds",PersonNoPicIds);

			JSONArray RowDataList = new JSONArray();
			// Always runs exactly five times, whatever the table's length.
			for (int j = 0; j < 5; j++) {
				if (rowIds == null) {
					// Index is tablePosition*5+j, so position 2 reads rows 10 to 14. The table
					// must hold at least tablePosition*5+5 rows. Otherwise an
					// ArrayIndexOutOfBoundsException, which is not caught here, reaches the
					// caller.
					RowData temp = tempTable.RowDataList[tablePosition*5+j];
					JSONObject jo = wrapRowData(temp);
					RowDataList.put(jo);
				} else {
					RowData temp = tempTable.RowDataList[tablePosition*5+j];
					// Filtering applies only inside the block, so fewer than five rows, even none,
					// may be sent.
					if (rowIds.contains(temp.parsedRowId)) {
						JSONObject jo = wrapRowData(temp);
						RowDataList.put(jo);
					}
				}
			}

			currentTable.put("RowDataList",RowDataList);

			// As in wrapAddRecordData_V101, ModifyCells is sent whole and is not limited to the
			// selected block.
			JSONArray ModifyCells = new JSONArray();
			for (int j = 0; j < tempTable.ModifyCells.size(); j++) {
				ModifyCells.put(tempTable.ModifyCells.get(j));
			}
			currentTable.put("ModifyCells",ModifyCells);

			array.put(currentTable);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}
	
	/* 批量添加所有表格中的错题，tables为空时不发送请求
	 * @param token : 用户token
	 * @param tables : 所有的表格，里面含有具体要添加记录的信息集合
	 * */
	public void BatchAddAllRecord(String token,ParseResultTable[] tables,IServiceCompletedListener listener){
		// If tables is null or empty, nothing is sent and the listener is never called, so a
		// caller waiting on it gets no reply.
		if(tables!=null && tables.length>0)
		{
		String url = serviceURL+"BatchAddRecord";
		HashMap<String, Object> kvs = new HashMap<String, Object>();
		// Unlike BatchAddRecord, no cardPicId is sent. Each table supplies its own content through
		// ConvertToJObject.
		kvs.put("token",token);
		
		JSONArray array = new JSONArray();
		for (int i = 0; i<tables.length; i++) {
			
			// Each table has its own try block, so a table whose conversion throws is left out
			// while the remaining tables are still sent.
			try {
			ParseResultTable tempTable = tables[i];
			JSONObject currentTable = tempTable.ConvertToJObject();
			
			array.put(currentTable);
			
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		kvs.put("tableList", array);
		
		StreamAsyncTask task = new StreamAsyncTask(url, kvs, listener,Result.class);
		task.execute();
		}
	}


	/* 分析表格中各行的状态
	 * @param token : 用户token
	 * @param tables : 所有的表格
	 * @return 本次请求的随机标识(uuid)
	 * */
	public String AnalyzeRowState(String token,ParseResultTable[] tables,IServiceCompletedListener listener){
		// There is no null or empty guard: a null tables throws NullPointerException, and an empty
		// one sends an empty tableList.
		String url = serviceURL  +"AnalyzeRowState";
		HashMap<String, Object> kvs = new HashMap<String, Object>();
		kvs.put("token", token);

		JSONArray array = new JSONArray();
		for (int i = 0; i < tables.length; i++) {

			try {
				ParseResultTable tempTable = tables[i];
				// As in BatchAddAllRecord, a table that fails to convert is skipped, and the
				// others are still sent.
				JSONObject currentTable = tempTable.ConvertToJObject();
				array.put(currentTable);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		kvs.put("tableList", array);

		// A fresh random UUID for each call. The same string is given to the task and returned to
		// the caller.
		String random = UUID.randomUUID().toString();
		AnalyzeRowStateAsyncTask task = new AnalyzeRowStateAsyncTask(url, kvs,random, listener,CardPicParseResult.class);

		task.execute();
		// Returns as soon as the task is started, before any reply has arrived.
		return random;

	}
	
	/* 试题解析即ContinueParse
	 * @param PrehandleUrl 解析服务地址
	 * @param token : 用户token
	 * @param srcPicId ： 该拍照的id
	 * @param tables : 检测到的所有表格
	 * @return CardPicParseResult
	 * */
	public void ContinueAnalysisPic(String PrehandleUrl,String token,long srcPicId,ParseResultTable[] tables,IServiceCompletedListener listener){
		// Built on the PrehandleUrl argument, not on serviceURL, so that argument must already end
		// with the separator that comes before ContinueParsePic.
		String url = PrehandleUrl+"ContinueParsePic/Android";
		HashMap<String, Object> kvs = new HashMap<String, Object>();

		kvs.put("token", token);
		kvs.put("cardPicId", srcPicId);

		JSONArray array = new JSONArray();
		// A single try block surrounds the whole loop, so the first table that throws ends the
		// loop. Later tables are dropped, and the request still goes out with the tables converted
		// so far.
		try {
			for (int i = 0; i < tables.length; i++) {
				ParseResultTable tempTable = tables[i];
				JSONObject currentTable = tempTable.ConvertToJObject();
				array.put(currentTable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		kvs.put("tableList", array);
		
		StreamAsyncTask task = new StreamAsyncTask(url, kvs, listener,CardPicParseResult.class);
		task.execute();
	}
	
	/* 上传并解析拍照图片
	 * @param token : 用户token
	 * @param PicFileList ： 上传的图片文件
	 * @return CardPicParseResult
	 * */
	
	public void UploadCardPic(String token,List<File> PicFileList,IServiceCompletedListener listener){
		// Only the token and the count go in the map. The files themselves are handed to
		// UploadCardPicAsyncTask.
		String url = serviceURL+"UploadAndParseCardPic/Android";
		HashMap<String, Object> kvs = new HashMap<String, Object>();
		kvs.put("token",token);
		
		// A null list counts as 0 pictures. For a list of 3 files, picCount is 3.
		int addPicCount = 0;
		if(PicFileList!=null)
			addPicCount = PicFileList.size();

		kvs.put("picCount",addPicCount);

		UploadCardPicAsyncTask task = new UploadCardPicAsyncTask(url,  kvs, PicFileList,listener,CardPicParseResult.class);
		task.execute();
	}
	
	/*以像素数据上传拍照图片
	 * @param PrehandleUrl 解析服务地址
	 * @param userId
	 * @param data
	 * @param width
	 * @param height
	 * @param depth
	 * @param version
	 * @param bookNo
	 * @param listener
	 * @return CardPicParseResult
	 * */
	public void UploadCardPix(String PrehandleUrl,long userId,byte[] data,int width ,int height,int depth,int version,long bookNo, IServiceCompletedListener listener){
		// Also built on PrehandleUrl. This call sends a userId instead of a token, and it passes
		// the raw pixel data and its dimensions straight to the task.
		String url = PrehandleUrl+"UploadPix/Android";
		UploadCardPicOnlyAsyncTask task = new UploadCardPicOnlyAsyncTask(url,  userId,data, width,height,depth, version,bookNo,listener, CardPicParseResult.class);
		task.execute();
	}
	
	/* 获取拍照的解析列表
	 * @param token : 用户token
	 * @param srcPicId ： 该拍照的id
	 * @param listener: IServiceCompletedListener
	 * @return CardPicParseResult
	 * */
	public void ParseCardPic(String token,long srcPicId ,IServiceCompletedListener listener){
		// Path-style call: token, then the picture id. The reply is a CardPicParseResult.
		String url = serviceURL+"ParseCardPic/"+token+"/"+srcPicId;
    	ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,CardPicParseResult.class);
		sTask.execute();
	}
	
	/* 生成试题文档
	 * @param token : 用户token
	 * @param qNoList ： 用户所有勾选的试题id，以"_"连接
	 * @return docx文档，供用户下载
	 * */
	
	public void GenerateQuestionWord(String token,List<Long> qNoList, IServiceCompletedListener listener){
		// The URL ends with a slash, and the ids are then joined with underscores.
		String url = serviceURL+"GenerateQuestionWord/"+token+"/";
		// Adds each id, then skips the underscore after the last one. [12,7,30] gives
		// ".../12_7_30". An empty list leaves the URL ending at the slash, and a null list throws
		// NullPointerException.
		for (int i = 0; i < qNoList.size(); i++) {
			url+= qNoList.get(i);
			if(i == qNoList.size()-1)
				continue;
			url+="_";
		}
		// Downloaded as a file of type "docx"; no result class is passed.
		DownloadFileAsyncTask downloadTask = new DownloadFileAsyncTask(url,"docx",listener);
		downloadTask.execute();
	}
	
	/* 选择一些题目生成练习文档
	 * @param token : 用户token
	 * @param oqIdList ： 官方题集需要的题
	 * */
	public void GeneratePersonalPractiseDoc(String token,List<Long> oqIdList,IServiceCompletedListener listener){
		// Shares its endpoint with the int overload below. This overload sends the ids under
		// officialQuestionIdList.
		String url = serviceURL+"GeneratePersonalPractiseDoc";
		HashMap<String, Object> kvs = new HashMap<String, Object>();
		kvs.put("token", token);
		
		JSONArray array = new JSONArray();
		// oqIdList must not be null: size is called on it without a check. An empty list sends an
		// empty array.
		for (int i = 0; i < oqIdList.size(); i++) {
			array.put(oqIdList.get(i));
		}
		kvs.put("officialQuestionIdList", array);
		
		// DownloadPdfAsyncTask receives the map and the listener but no result class.
		DownloadPdfAsyncTask sTask = new DownloadPdfAsyncTask(url,kvs,listener);
		sTask.execute();
	}
	/* 为统计题型与练习界面生成试题
	 * @param token : 用户token
	 * @param selectedValues
	 * @param orgType
	 * @param classOrPractiseBook
	 * @param listener
	 */
	public void GenerateStatisticQuestionPractiseDoc(String token,List<Long> selectedValues,int orgType,int classOrPractiseBook, IServiceCompletedListener listener) {
		// orgType and classOrPractiseBook are sent beside the id array. The list must not be null.
		String url = serviceURL+"GenerateStatisticQuestionPractiseDoc/Android";
		HashMap<String, Object> kvs = new HashMap<String, Object>();
		kvs.put("token", token);
		kvs.put("orgType",orgType);
		kvs.put("classOrPractiseBook",classOrPractiseBook);
		
		JSONArray array = new JSONArray();
		for (int i = 0; i < selectedValues.size(); i++) {
			array.put(selectedValues.get(i));
		}
		kvs.put("selectedValues", array);
		
		DownloadPdfAsyncTask sTask = new DownloadPdfAsyncTask(url,kvs,listener);
		sTask.execute();
	}
	/*生成所有错题组成练习文档
	 * @param token : 用户token
	 * @param allUserOrallClass
	 * */
	public void GeneratePersonalPractiseDoc(String token,int allUserOrallClass,IServiceCompletedListener listener){
		// Same endpoint as the list overload above. The ids are replaced by the single
		// allUserOrallClass flag.
		String url = serviceURL+"GeneratePersonalPractiseDoc";
		HashMap<String, Object> kvs = new HashMap<String, Object>();
		kvs.put("token", token);
		kvs.put("allUserOrallClass",allUserOrallClass);

		DownloadPdfAsyncTask sTask = new DownloadPdfAsyncTask(url,kvs,listener);
		sTask.execute();
	}

	/*生成试题的doc
	 * @param token : 用户token
	 * @param distinguishQuestionType 是否区分题型
	 * @param selectedQIds selectedQIds，为空时不提交
	 * @param genContent 生成内容
	 * @param questionWithNo 是否需要题号
	 * @param PaperTemplateName 试题模板名字
	 * @param listener
	 */
	public void GenerateQPaperDoc(String token,int distinguishQuestionType,List<Long> selectedQIds, int genContent,int questionWithNo,String PaperTemplateName,IServiceCompletedListener listener){
		// The four scalar settings and the template name are always sent.
		String url = serviceURL + "GenerateQPaperDoc/Android";
		HashMap<String, Object> kvs = new HashMap<String, Object>();
		kvs.put("token",token);
		kvs.put("distinguishQuestionType",distinguishQuestionType);
		kvs.put("genContent",genContent);
		kvs.put("questionWithNo",questionWithNo);
		kvs.put("PaperTemplateName",PaperTemplateName);
		// A null list leaves out the selectedQIds key. An empty list sends an empty array, so the
		// two cases reach the server differently.
		if(selectedQIds != null){
			JSONArray array = new JSONArray();
			for (int i = 0; i < selectedQIds.size(); i++) {
				array.put(selectedQIds.get(i));
			}
			kvs.put("selectedQIds", array);
		}
		DownloadPdfAsyncTask sTask = new DownloadPdfAsyncTask(url,kvs,listener);
		sTask.execute();
	}
	/*生成试题模板的doc
	 * @param token : 用户token
	 * @param distinguishQuestionType 是否区分题型
	 * @param selectedQIds selectedQIds，为空时不提交
	 * @param genContent 生成内容
	 * @param questionWithNo 是否需要题号
	 * @param paperTemplateId 试题模板Id
	 * @param listener
	 */

	public void GeneratePaperTemplateDoc(String token,int distinguishQuestionType,List<Long> selectedQIds, int genContent,int questionWithNo,long paperTemplateId,IServiceCompletedListener listener){
		// Same as GenerateQPaperDoc, except that a template id, sent under "PaperTemplateId",
		// replaces the template name.
		String url = serviceURL + "GeneratePaperTemplateDoc/Android";
		HashMap<String, Object> kvs = new HashMap<String, Object>();
		kvs.put("token",token);
		kvs.put("distinguishQuestionType",distinguishQuestionType);
		kvs.put("genContent",genContent);
		kvs.put("questionWithNo",questionWithNo);
		kvs.put("PaperTemplateId",paperTemplateId);
		// Same null-versus-empty rule for selectedQIds as in GenerateQPaperDoc.
		if(selectedQIds != null){
			JSONArray array = new JSONArray();
			for (int i = 0; i < selectedQIds.size(); i++) {
				array.put(selectedQIds.get(i));
			}
			kvs.put("selectedQIds", array);
		}
		DownloadPdfAsyncTask sTask = new DownloadPdfAsyncTask(url,kvs,listener);
		sTask.execute();
	}
		
	/*生成试卷练习文档
	 * @param token : 用户token
	 * @param listener: IServiceCompletedListener
	 * @return Result
	 * */
	public void GenerateQPaperPractiseDoc(String token,IServiceCompletedListener listener){
		// The only call that uses GetDownloadPdfAsyncTask; a Result class is passed along with the
		// URL.
		String url = serviceURL+"GenerateQPaperPractiseDoc/"+token;
    	GetDownloadPdfAsyncTask sTask = new GetDownloadPdfAsyncTask(url,listener,Result.class);
		sTask.execute();
	}
	
	/*下载生成的练习文档
	 * @param token : 用户token
	 * @param docId ： 文档的pdfId
	 * @param listener: IServiceCompletedListener
	 * @return pdf 
	 * */
	public void DownloadPersonalPractiseDoc(String token ,long docId,IServiceCompletedListener listener){
		// The docId is the last path segment, and the file type passed to the download task is
		// "pdf".
		String url = serviceURL+"DownloadPersonalPractiseDoc/"+token+"/"+docId;
		DownloadFileAsyncTask task = new DownloadFileAsyncTask(url,"pdf",listener);
		task.execute();
	}
	
	/*过去的练习列表
	 * @param token : 用户token
	 * @param listener: IServiceCompletedListener
	 * @return PersonalPractiseListResult
	 * */
	
	public void RetrievePersonalPractiseList(String token ,IServiceCompletedListener listener){
		// Lists past practice documents; the docId for DownloadPersonalPractiseDoc comes from this
		// reply.
		String url = serviceURL+"RetrievePersonalPractiseList/"+token;
    	ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,PersonalPractiseListResult.class);
		sTask.execute();
	}
	/* 试题模板列表
     * @param token : 用户token
     * @param listener: IServiceCompletedListener
     * @return PersonalPractiseListResult
     * */
	
	public void RetrievePersonalPaperTemplateList(String token, IServiceCompletedListener listener){
		// Parses into the same PersonalPractiseListResult type as the practice list.
		String url = serviceURL+"RetrievePersonalPaperTemplateList/"+token;
		ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,PersonalPractiseListResult.class);
		sTask.execute();
	}
	
	/* 根据当前用户token,获取当前用户的所有官方题集
	 * */
	public void RetrieveOfficialPractiseBookList(String token,IServiceCompletedListener listener){
		// The endpoint path is OfficialPractiseBookList. All of the official-book list calls below
		// parse into OfficialPractiseBookListResult.
		String url = serviceURL+"OfficialPractiseBookList/"+token;
    	ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,OfficialPractiseBookListResult.class);
		sTask.execute();
	}
	
	/* 学生查看自己权限范围内的官方题集
	 * @param token ：
	 * */
	public void RetrieveOPBookOfPersonList(String token,IServiceCompletedListener listener){
		// Token-only path; its reply has the same shape as the publisher list below.
		String url = serviceURL+"RetrieveOPBookOfPersonList/"+token;
    	ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,OfficialPractiseBookListResult.class);
		sTask.execute();
	}
	
	
	/* 教师查看自己发布的官方题集
	 * @param token ：
	 * */

	public void RetrieveOPBookOfPublisherList(String token,IServiceCompletedListener listener){
		// Token-only path, for the publisher's own books.
		String url = serviceURL+"RetrieveOPBookOfPublisherList/"+token;
    	ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,OfficialPractiseBookListResult.class);
		sTask.execute();
	}
	
	/* 收藏中的官方题集
	 * */
	public void RetrieveOPBookInCollectionList(String token,long classId,IServiceCompletedListener listener){
		// The endpoint path is OfficialPractiseBookInCollectionList, and it takes a class id after
		// the token.
		String url = serviceURL+"OfficialPractiseBookInCollectionList/"+token+"/"+classId;
    	ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,OfficialPractiseBookListResult.class);
		sTask.execute();
	}
	
	/* 获取当前班级的官方题集
	 * param token
	 * param classId
	 * */
	public void RetrieveCurrentClassOfficialPractiseBooks(String token,long classId,IServiceCompletedListener listener){
		// Books the class already has; the call below asks for the books it lacks.
		String url = serviceURL+"RetrieveCurrentClassOfficialPractiseBooks/"+token+"/"+classId;
    	ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,OfficialPractiseBookListResult.class);
		sTask.execute();
	}

	
	/*  获取当前班级尚未拥有的官方题集
	 * */
	public void RetrieveCurrentClassWithoutOfficialPractiseBooks(String token,long classId,IServiceCompletedListener listener){
		// The complement of RetrieveCurrentClassOfficialPractiseBooks, for the same class id.
		String url = serviceURL+"RetrieveCurrentClassWithoutOfficialPractiseBooks/"+token+"/"+classId;
    	ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,OfficialPractiseBookListResult.class);
		sTask.execute();
	}
	
	/* 添加官方题集到某一个班级
	 * */
	public void AddToClassOfficialPractiseBook(String token,long classId,List<Long>OPBookIds,IServiceCompletedListener listener){
		// The id array is sent under the singular key "OPBookId". A null list leaves that key out.
		String url = serviceURL+"AddToClassOfficialPractiseBook/Android";
		HashMap<String, Object> kvs = new HashMap<String, Object>();
		kvs.put("token",token);
		kvs.put("classId",classId);
		if(OPBookIds != null){
			JSONArray array = new JSONArray();
			for (int i = 0; i < OPBookIds.size(); i++) {
				array.put(OPBookIds.get(i));
			}
			kvs.put("OPBookId", array);
		}
		StreamAsyncTask task = new StreamAsyncTask(url, kvs, listener,Result.class);
		task.execute();
	}
	/* 从某一个班级删除官方题集
	 * @param token
	 * @param classId
	 * @param OPBookIds
	 * 
	 * */
	public void DeleteClassOfficialPractiseBook(String token,long classId,List<Long>OPBookIds,IServiceCompletedListener listener){
		// Same map shape and key as AddToClassOfficialPractiseBook, sent to the delete endpoint.
		String url = serviceURL+"DeleteClassOfficialPractiseBook/Android";
		HashMap<String, Object> kvs = new HashMap<String, Object>();
		kvs.put("token",token);
		kvs.put("classId",classId);
		if(OPBookIds != null){
			JSONArray array = new JSONArray();
			for (int i = 0; i < OPBookIds.size(); i++) {
				array.put(OPBookIds.get(i));
			}
			kvs.put("OPBookId", array);
		}
		StreamAsyncTask task = new StreamAsyncTask(url, kvs, listener,Result.class);
		task.execute();
	}
	
	/* 修改已有错题的类型与重要度
	 * @param token
	 * @param rId
	 * @param qType
	 * @param importance
	 * 
	 * */
	public void ModifyQRecord(String token,long rId,int qType,int importance,IServiceCompletedListener listener){
		// Four path segments in order: token, record id, type, importance. The ints are rendered
		// in decimal.
		String url = serviceURL+"ModifyQaRecord/"+token+"/"+rId+"/"+qType+"/"+importance;
		
    	ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,Result.class);
		sTask.execute();
	}
	
	
	
	/* 手动修改错题
	 * @param token : 用户token
	 * @param rId : 记录id
	 * @param bookId : 官方题集的id
	 * @param practiseNo : 第一题型编号
	 * @param bigNo : 第二题型编号
	 * @param smallNo : 第三题型编号
	 * @param subNo : 第四题型编号
	 * @param importance : 重要度
	 * @param rType : 错误原因
	 * @param remark : 个人记录
	 * @param deletedPicIds : 删除的图片id
	 * @param addPicFileList : 新增的图片文件List
	 * */
	
	public void ModifyUserRecord(String token,long rId,long bookId,int practiseNo,int bigNo,int smallNo,int subNo,int importance,int rType,String remark,List<Long> deletedPicIds,List<File> addPicFileList,IServiceCompletedListener listener){
		// The text and number fields go in the map, and the new picture files are handed to
		// ModifyRecordAsyncTask.
		String url = serviceURL+"ModifyUserRecord";
		
		HashMap<String, Object> kvs = new HashMap<String, Object>();
		kvs.put("token",token);
		kvs.put("recordId", rId);
		kvs.put("opBookId", bookId);
		// The four level numbers are renamed for the wire: practiseNo to FirstQNum, bigNo to
		// SecondQNum, smallNo to ThirdQNum, and subNo to ForthQNum, spelled as written.
		kvs.put("FirstQNum",practiseNo);
		kvs.put("SecondQNum",bigNo);
		kvs.put("ThirdQNum",smallNo);
		kvs.put("ForthQNum",subNo);
		kvs.put("importance",importance);
		kvs.put("reasonType",rType);
		kvs.put("remark",remark);
		// A null list leaves out deletedPicIdList, while an empty list sends an empty array.
		if(deletedPicIds != null){
			JSONArray array = new JSONArray();
			for (int i = 0; i < deletedPicIds.size(); i++) {
				array.put(deletedPicIds.get(i));
				}
			kvs.put("deletedPicIdList", array);
			}
		
		// A null file list is sent as an addPicCount of 0. Otherwise the count equals the list
		// size.
		int addPicCount = 0;
		if(addPicFileList!=null)
			addPicCount = addPicFileList.size();
		kvs.put("addPicCount",addPicCount);
		
		
		ModifyRecordAsyncTask task = new ModifyRecordAsyncTask(url,  kvs, addPicFileList,listener,Result.class);
		task.execute();
	}
	
	
	/* 删除一个错题记录
	 * @param token
	 * @param rId
	 * 
	 * */
	public void DeleteQaRecord(String token,long rId,IServiceCompletedListener listener){
		// Path-style call: token, then the record id.
		String url = serviceURL+"DeleteQaRecord/"+token+"/"+rId;
    	ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,Result.class);
		sTask.execute();
	}
	
	/* 班级是否存在
	 * @param token
	 * @param rId
	 * 
	 * */
	public void ExistClass(String token,long rId,IServiceCompletedListener listener){
		// Success or failure of this Result reports whether the class with this id exists.
		String url = serviceURL+"ExistClass/"+token+"/"+rId;
    	ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,Result.class);
		sTask.execute();
	}
	
	/* 设置用户在班级中的权限
	 * @param token
	 * @param classId
	 * @param userId
	 * 
	 * */
	public void setPrivilegeFromClass(String token,long classId,long userId,IServiceCompletedListener listener){
		// Three path segments: token, class id, user id.
		String url = serviceURL+"SetUserPrivilegeFromClass/"+token+"/"+classId+"/"+userId;
    	ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,Result.class);
		sTask.execute();
	}
	
	
	/* 撤销用户在班级中的权限
	 * @param token
	 * @param classId
	 * @param userId
	 * 
	 * */
	public void cancelPrivilegeFromClass(String token,long classId,long userId,IServiceCompletedListener listener){
		// Same path shape as setPrivilegeFromClass, sent to the cancel endpoint.
		String url = serviceURL+"CancelUserPrivilegeFromClass/"+token+"/"+classId+"/"+userId;
    	ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,Result.class);
		sTask.execute();
	}
	
	/* 移出班级成员
	 * @param token
	 * @param classId
	 * @param userId
	 * 
	 * */
	public void RemoveUserFromClass(String token,long classId,long userId,IServiceCompletedListener listener){
		// Same three-segment path, sent to the removal endpoint.
		String url = serviceURL+"RemoveUserFromClass/"+token+"/"+classId+"/"+userId;
    	ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,Result.class);
		sTask.execute();
	}

	/* 删除一个试题模板
	 * @param token
	 * @param PaperTemplateId 试题模板Id
	 * 
	 * */
	public void DeletePaperTemplate(String token,long PaperTemplateId,IServiceCompletedListener listener){
		// Token, then the template id, in the path.
		String url = serviceURL+"DeletePaperTemplate/"+token+"/"+PaperTemplateId;
		ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,Result.class);
		sTask.execute();
	}
	/* 修改一个试题模板名字
	 * @param token
	 * @param PaperTemplateId 试题模板Id
	 * @param newName 新名字
	 * 
	 * */
	public void ModifyPaperTemplateName(String token,long PaperTemplateId,String newName, IServiceCompletedListener listener){
		// The new name goes into the path as it is passed, after the template id.
		String url = serviceURL+"ModifyPaperTemplateName/"+token+"/"+PaperTemplateId+"/"+newName;
		ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,Result.class);
		sTask.execute();
	}
	
	/* 删除一个试题模板下的特定试题
	 * @param token
	 * @param PaperTemplateId 试题模板Id
	 * @param QuestionId  试题Id
	 * 
	 * */
	public void DeletePaperTemplateQuestion(String token,long PaperTemplateId,long QuestionId,IServiceCompletedListener listener){
		// Token, template id, then question id.
		String url = serviceURL+"DeletePaperTemplateQuestion/"+token+"/"+PaperTemplateId+"/"+QuestionId;
		ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,Result.class);
		sTask.execute();
	}
	
	/* 向试题模板添加一道试题
	 * @param token
	 * @param PaperTemplateId 试题模板Id
	 * @param QuestionId  试题Id
	 * 
	 * */
	public void AddToPaperTemplateQuestion(String token,long PaperTemplateId,long QuestionId,IServiceCompletedListener listener){
		// Same path shape as DeletePaperTemplateQuestion, sent to the add endpoint.
		String url = serviceURL+"AddToPaperTemplateQuestion/"+token+"/"+PaperTemplateId+"/"+QuestionId;
		ServiceAsyncTask sTask = new ServiceAsyncTask(url,listener,Result.class);
		sTask.execute();
	}
	
	/* 批量删除错题记录
	 * @param token
	 * @param rIdList
	 * */
	public void BatchDeleteRecord(String token,List<Long> rIdList, IServiceCompletedListener listener){
		// The endpoint is BatchDeleteQaRecord. A null list leaves out recordIdList, so only the
		// token is sent.
		String url = serviceURL+"BatchDeleteQaRecord";
		HashMap<String, Object> kvs = new HashMap<String, Object>();
		kvs.put("token",token);
		
		if(rIdList != null){
			JSONArray array = new JSONArray();
			for (int i = 0; i < rIdList.size(); i++) {
				array.put(rIdList.get(i));
			}
			kvs.put("recordIdList", array);
		}
		
		StreamAsyncTask task = new StreamAsyncTask(url, kvs, listener,Result.class);
		task.execute();
	}
	/*  批量添加到试题表
	 * @param token
	 * @param currentAll:是否全部操作
	 * @param recordIdList：所有已经选择的记录id，为空时不提交
	 * @param collectionValueList：为空时不提交
	 * @param orgType
	 * */
	public void AddToQuestionPaper(String token,int currentAll,List<Long> recordIdList,List<Long> collectionValueList,int orgType, IServiceCompletedListener listener){
		// currentAll and orgType are always sent. Each of the two lists is added only when it is
		// non-null.
		String url = serviceURL+"AddToQuestionPaper/Android";
		HashMap<String, Object> kvs = new HashMap<String, Object>();
		kvs.put("token",token);
		kvs.put("currentAll",currentAll);
		kvs.put("orgType",orgType);
		if(recordIdList != null){
			JSONArray array = new JSONArray();
			for (int i = 0; i < recordIdList.size(); i++) {
				array.put(recordIdList.get(i));
			}
			kvs.put("recordIdList", array);
		}
		// The two lists are independent: either one, both, or neither may be present in the map.
		if(collectionValueList != null){
			JSONArray array = new JSONArray();
			for (int i = 0; i < collectionValueList.size(); i++) {
				array.put(collectionValueList.get(i));
			}
			kvs.put("collectionValueList", array);
		}
		
		StreamAsyncTask task = new StreamAsyncTask(url, kvs, listener,Result.class);
		task.execute();
	}
	/* 删除试题ids集合中的试题
	 * @param token
	 * @param empty
	 * @param deletedQuesIds：要删除的试题id，为空时不提交
	 * */
	public void DeletePaperQues(String token,int empty,List<Long> deletedQuesIds, IServiceCompletedListener listener){
		// empty is always sent. deletedQuesIds is sent only when the list is non-null.
		String url = serviceURL+"DeletePaperQues/Android";
		HashMap<String, Object> kvs = new HashMap<String, Object>();
		kvs.put("token",token);
		kvs.put("empty",empty);
		if(deletedQuesIds != null){
			JSONArray array = new JSONArray();
			for (int i = 0; i < deletedQuesIds.size(); i++) {
				array.put(deletedQuesIds.get(i));
			}
			kvs.put("deletedQuesIds", array);
		}
		
		StreamAsyncTask task = new StreamAsyncTask(url, kvs, listener,Result.class);
		task.execute();
	}
	
	/* 根据某一行获取候选试题列表
	 * @param token
	 * @param bookNo
	 * @param rowData ：原始行
	 * */
	public void RetrieveCandidateQuestionList(String token,long bookNo,RowData rowData,IServiceCompletedListener listener){
		// Sends one row, serialised the same way as the rows in the batch calls, and parses the
		// candidates as QuestionPaperResult.
		String url = serviceURL+"RetrieveCandidateQuestionList/Android";
		HashMap<String, Object> kvs = new HashMap<String, Object>();
		
		kvs.put("token",token);
		kvs.put("bookNo",bookNo);
		kvs.put("rowData",wrapRowData(rowData));
		
		StreamAsyncTask task = new StreamAsyncTask(url, kvs, listener,QuestionPaperResult.class);
		task.execute();
	}
	
	/**
	 * return the rawdata written to json
	 * @param temp：原始行
	 * @return 能与服务器端统一的JSON
	 */
	private JSONObject wrapRowData(RowData temp){
		// Writes 14 keys: the row id, the row number, and five value-and-confidence pairs. A null
		// row throws NullPointerException here, since only JSONException is caught.
		JSONObject jo = new JSONObject();
		try {
			jo.put("parsedRowId", temp.parsedRowId);
			jo.put("rowNo", temp.rowNo);

			jo.put("trainNo", temp.trainNo);
			jo.put("trainNoConf", temp.trainNoConf);

			jo.put("bQuestionNo", temp.bQuestionNo);
			jo.put("bQuestionNoConf", temp.bQuestionNoConf);

			jo.put("sQuestionNo", temp.sQuestionNo);
			jo.put("sQuestionNoConf", temp.sQuestionNoConf);

			jo.put("pQuestionNo", temp.pQuestionNo);
			jo.put("pQuestionNoConf", temp.pQuestionNoConf);

			jo.put("importanceDegree", temp.importanceDegree);
			jo.put("importanceDegreeConf", temp.importanceDegreeConf);

			jo.put("reason", temp.reason);
			jo.put("reasonConf", temp.reasonConf);
		} catch (JSONException e) {
			// After a JSONException, the object returned holds only the keys put before the
			// failure, and callers send it as it is.
			e.printStackTrace();
		}
		return jo;
	}
}
