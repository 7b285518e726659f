/*
 * Reads a user token, given as raw text or as an SSOToken, into a property store and copies its
 * user fields and application lists into plain members. Both parse paths end in setMembers, which
 * picks one of two layouts: keys in the USER group when that group has an ID, or ungrouped keys
 * otherwise. Groups whose names start with APPL are collected into comma-joined code and name
 * lists. The store is exposed through getProperties, and toString gives back the token text. A
 * later parse overwrites most fields, but Id and the application lists can keep earlier values.
 */
package com.soltato.sso.login;

import com.soltato.sso.log.Logger;
import com.soltato.sso.log.LoggerFactory;
import com.soltato.sso.util.IniProperties;

import java.io.IOException;
import java.io.Serializable;

public class TokenParser implements Serializable{

       /**
        * An explicit value keeps one serialized identity for this class across compatible class
        * changes.
        */
       private static final long serialVersionUID = -4167461117161913986L;

       /**
        * Because this is static, one logger is shared by all instances and is not written when an
        * instance is serialized.
        */
       private static final Logger logger =
                       LoggerFactory.getInstance().getLogger(TokenParser.class);

       

       /**
        * Package-visible codes, one per token field, numbered consecutively from 1 to 30.
        */
       static final int _ID = 1;

       static final int _DN = 2;

       static final int _PASSWORD = 3;

       static final int _NAME = 4;

       static final int _EMPNO = 5;

       static final int _EAMIL = 6;

       static final int _DEPTTEL = 7;

       static final int _SSN = 8;

       static final int _COMPCODE = 9;

       static final int _COMPNAME = 10;

       static final int _DEPTCODE = 11;

       static final int _DEPTNAME = 12;

       static final int _COMPGUBUN = 13;

       static final int _DEPTGUBUN = 14;

       static final int _STATUS = 15;

       static final int _APPID = 16;

       static final int _APPPASS = 17;

       static final int _APPCODE = 18;

       static final int _POSITIONCODE = 19;

       static final int _POSITIONNAME = 20;

       static final int _OTHERDEPTCODE = 21;

       static final int _OTHERDEPTNAME = 22;

       static final int _USERTEL = 23;

       static final int _DEPTGUBUNCODE = 24;

       static final int _NOTAFTER = 25;

       static final int _TIMESTAMPNO = 26;

       static final int _APPCODELIST = 27;

       static final int _APPNAMELIST = 28;

       static final int _TOKENVALUE = 29;

       static final int _USERMENULIST = 30;

      

       // Attribute

       private String Id;

       /**
        * Fields from here to AppNameList start null and are filled by setMembers or by their
        * setters.
        */
       private String Dn;

       private String Password;

       private String Name;

       private String EmpNo;

       private String Email;

       private String DeptTel;

       private String SSN;

       private String CompCode;

       private String CompName;

       private String DeptCode;

       private String DeptName;

       private String CompGubun;

       private String DeptGubun;

       private String Status;

       private String AppID;

       private String AppPass;

       private String AppCode;

       private String PositionCode;

       private String PositionName;

       private String OtherDeptCode;

       private String OtherDeptName;

       private String UserTel;

       private String DeptGubunCode;

       private String NotAfter;

       private String TimeStampNo;

       private String AppCodeList;

       private String AppNameList;

       /**
        * Raw token text returned by toString; it stays empty until a parse or the SSOToken
        * constructor sets it.
        */
       private String tokenValue = "";

       

       /**
        * Store that setMembers reads; it is null until a parse succeeds or a token is given.
        */
       private IniProperties repository = null;

      

       /**

       * Constructor.

       */

       public TokenParser(final String str) {

              // If the text fails to parse, the instance is left with a null store and null
              // fields, while toString still returns the text.
              this.parse(str);

       }

      

       /**

       * Constructor.

       * @param token

       */

       public TokenParser(SSOToken token) {

              // Uses the token object itself as the store rather than a copy, since SSOToken is an
              // IniProperties.
              repository = token;

              // Taken from the token, so it is null if the token was built without text.
              tokenValue = token.getTokenValue();

              setMembers();

       }

       

       /**
        * Re-parses into this instance; on success the store is replaced and setMembers runs again.
        */
       public void parse(final String str) {

              // This is set before parsing, so toString shows the new text even if parsing fails
              // below.
              this.tokenValue = str;

              try {

                     repository = new IniProperties(str);

              } catch (IOException e) {

                     // The failure is only logged; the store and all fields keep their previous
                     // values, so the object can pair old fields with new text.
                     logger.error(e);

                     return;

              }

              setMembers();

       }

       

       public void parse(SSOToken token) {

              // Same steps as the SSOToken constructor, applied to an existing instance.
              repository = token;

              tokenValue = token.getTokenValue();

              setMembers();

       }

       

       

       /**

       * Token을 파싱한 정보를 가지고 있는 IniProperties.

       * @return IniProperties 

       */

       public IniProperties getProperties() {

              // Null if the only parse so far failed; otherwise the same object that setMembers
              // read.
              return repository;

       }

       

       /**

       * Token을 구성하는 컴포넌트를 파싱하여 각각의 멤버변수에 할당한다.

       */

       protected void setMembers() {

              // Locals gather one layout's values first, so both branches share one block of
              // setter calls.
              String userId = null;

              String userPw = null; 

              String userDn = null; 

              String userName = null;

              String userEmpNo = null; 

              String userSsn = null;

              String userCompCode = null; 

              String userCompName = null; 

              String userDeptCode = null; 

              String userDeptName = null;

              String userDeptGubun = null; 

              String userDeptGubunCode = null;

              String userCompGubun = null;

              String userStatus = null; 

              String userPositionCode = null;

              String userPositionName = null;

              String userOtherDeptCode = null;

              String userOtherDeptName = null;

              String userUserTel = null;

              String userDeptTel = null;

              String userEmail = null;

              String userNotAfter = null;

              String userTimestamp = null;

              

              String[] groups = repository.getGroupNames();

              // An ID in the USER group selects the grouped layout; without it, every value is
              // read as an ungrouped key.
              userId = repository.getProperty("USER", "ID");

             

              if (userId == null) {

                     // Flat layout: each value comes from the one-argument getProperty, using the
                     // same key names as the USER branch; ID may still be null here.
                     userId = repository.getProperty("ID");

                     userPw = repository.getProperty("PW");

                     userDn = repository.getProperty("DN");

                     userName = repository.getProperty("NAME");

                     userEmpNo = repository.getProperty("EMP_NO");

                     userSsn = repository.getProperty("SSN");

                     userCompCode = repository.getProperty("COMP_CODE");

                     userCompName = repository.getProperty("COMP_NAME");

                     userDeptCode = repository.getProperty("DEPT_CODE");

                     userDeptName = repository.getProperty("DEPT_NAME");

                     userDeptGubun = repository.getProperty("DEPT_GUBUN");

                     userDeptGubunCode = repository.getProperty("DEPT_GUBUN_CODE");

                     userCompGubun = repository.getProperty("COMP_GUBUN");

                     userStatus = repository.getProperty("STATUS");

                     userPositionCode = repository.getProperty("POSITION_CODE");

                     userPositionName = repository.getProperty("POSITION_NAME");

                     userOtherDeptCode = repository.getProperty("OTHER_DEPT_CODE");

                     userOtherDeptName = repository.getProperty("OTHER_DEPT_NAME");

                     userUserTel = repository.getProperty("USER_TEL");

                     userDeptTel = repository.getProperty("DEPT_TEL");

                     userEmail = repository.getProperty("EMAIL");

                     userNotAfter = repository.getProperty("NOT_AFTER");

                     userTimestamp = repository.getProperty("TIMESTAMP");

              } else {

                     // Grouped layout: the same keys are read from the USER group only, with no
                     // fallback to ungrouped keys.
                     userPw = repository.getProperty("USER", "PW");

                     userDn = repository.getProperty("USER", "DN");

                     userName = repository.getProperty("USER", "NAME");

                     userEmpNo = repository.getProperty("USER", "EMP_NO");

                     userSsn = repository.getProperty("USER", "SSN");

                     userCompCode = repository.getProperty("USER", "COMP_CODE");

                     userCompName = repository.getProperty("USER", "COMP_NAME");

                     userDeptCode = repository.getProperty("USER", "DEPT_CODE");

                     userDeptName = repository.getProperty("USER", "DEPT_NAME");

                     userDeptGubun = repository.getProperty("USER", "DEPT_GUBUN");

                     userDeptGubunCode = repository.getProperty("USER", "DEPT_GUBUN_CODE");

                     userCompGubun = repository.getProperty("USER", "COMP_GUBUN");

                     userStatus = repository.getProperty("USER", "STATUS");

                     userPositionCode = repository.getProperty("USER", "POSITION_CODE");

                     userPositionName = repository.getProperty("USER", "POSITION_NAME");

                     userOtherDeptCode = repository.getProperty("USER", "OTHER_DEPT_CODE");

                     userOtherDeptName = repository.getProperty("USER", "OTHER_DEPT_NAME");

                     userUserTel = repository.getProperty("USER", "USER_TEL");

                     userDeptTel = repository.getProperty("USER", "DEPT_TEL");

                     userEmail = repository.getProperty("USER", "EMAIL");

                     userNotAfter = repository.getProperty("USER", "NOT_AFTER");

                     userTimestamp = repository.getProperty("USER", "TIMESTAMP");

              }

              

              // 읽어온 값을 각 멤버변수에 설정한다.

              setId(userId);

              // Every setter here except setId stores null as given, so a key missing from this
              // token clears the earlier value; setId keeps the old Id on null.
              setPassword(userPw);

              setDn(userDn);

              setName(userName);

              setEmpNo(userEmpNo);

              setSSN(userSsn);

              setCompCode(userCompCode);

              setCompName(userCompName);

              setDeptCode(userDeptCode);

              setDeptName(userDeptName);

              setDeptGubun(userDeptGubun);

              setCompGubun(userCompGubun);

              setStatus(userStatus);

              setPositionCode(userPositionCode);

              setPositionName(userPositionName);

              setOtherDeptCode(userOtherDeptCode);

              setOtherDeptName(userOtherDeptName);

              setUserTel(userUserTel);

              setDeptTel(userDeptTel);

              setEmail(userEmail);

              setDeptGubunCode(userDeptGubunCode);

              setNotAfter(userNotAfter);

              // AppID, AppPass and AppCode are not among these calls, so setMembers never changes
              // them.
              setTimeStampNo(userTimestamp);

              

              // If the store reports no groups, the method ends here and AppCodeList and
              // AppNameList keep their earlier values, which are null on a new instance.
              groups = repository.getGroupNames();

              if (groups == null || groups.length < 1)

                     return;

              

              StringBuffer applCodes = new StringBuffer();

              StringBuffer applNames = new StringBuffer();

              StringBuffer applMenuList = new StringBuffer();

                    

              // Example: groups USER, APPL01 and APPL02 with NAME values A and B give AppCodeList
              // APPL01,APPL02 and AppNameList A,B.
              for (int i=0; i<groups.length; i++) {

                     // The prefix test is case-sensitive, so a group named appl01 is skipped.
                     if (groups[i] == null || groups[i].startsWith("APPL") == false)

                            continue;

                     

                     // A comma goes before every entry but the first, so the list has no trailing
                     // separator.
                     if (applCodes.length() > 0)

                            applCodes.append(",");

                     applCodes.append(groups[i]);

                     

                     if (applNames.length() > 0)

                            applNames.append(",");

                     if (applMenuList.length() > 0)

                            applMenuList.append(",");

                     

                     // StringBuffer appends a missing NAME as the text null, which keeps names
                     // matched one-to-one with codes.
                     applNames.append(repository.getProperty(groups[i], "NAME"));

                     applMenuList.append(groups[i] + "※※※" + repository.getProperty(groups[i], "MENU_LIST"));

              }

              

              //Application Code List 설정

              setAppCodeList(applCodes.toString());

              

              //Application Name List 설정

              setAppNameList(applNames.toString());

       }

       

       /**
        * Id from the last setMembers run that found one; a later token without ID leaves it
        * unchanged.
        */
       public String getId() {

              return Id;

       }

       

       public void setId(String id) {

              // Null keeps the current Id: parsing a token with ID u1 and then one without ID
              // leaves Id as u1, while the other fields become null.
              Id = id == null ? Id : id;

       }

       

       public String getPassword() {

              // Value of the PW key, from whichever layout setMembers used.
              return Password;

       }

       

       public void setPassword(String password) {

              Password = password;

       }

       

       public String getDn() {

              return Dn;

       }

       

       public void setDn(String dn) {

              Dn = dn;

       }

       

       public String getName() {

              return Name;

       }

       

       public void setName(String name) {

              Name = name;

       }

       

       public String getEmpNo() {

              // Read from the EMP_NO key.
              return EmpNo;

       }

       

       public void setEmpNo(String empNo) {

              EmpNo = empNo;

       }

       

       public String getSSN() {

              // Raw SSN key value as stored in the token; setMembers does not reformat it.
              return SSN;

       }

       

       public void setSSN(String ssn) {

              SSN = ssn;

       }

       

       public String getCompCode() {

              return CompCode;

       }

       

       public void setCompCode(String compCode) {

              CompCode = compCode;

       }

       

       public String getCompName() {

              return CompName;

       }

       

       public void setCompName(String compName) {

              CompName = compName;

       }

       

       public String getDeptCode() {

              return DeptCode;

       }

       

       public void setDeptCode(String deptCode) {

              DeptCode = deptCode;

       }

       

       public String getDeptName() {

              return DeptName;

       }

       

       public void setDeptName(String deptName) {

              DeptName = deptName;

       }

       

       public String getStatus() {

              return Status;

       }

       

       public void setStatus(String status) {

              Status = status;

       }

       

       public String getAppID() {

              // setMembers never assigns this, so it holds only what setAppID stored, or else
              // null.
              return AppID;

       }

       

       public void setAppID(String appID) {

              AppID = appID;

       }

       

       public String getAppPass() {

              // Like AppID, this is set only through its setter.
              return AppPass;

       }

       

       public void setAppPass(String appPass) {

              AppPass = appPass;

       }

       

       public String getAppCode() {

              // Like AppID, this is set only through its setter.
              return AppCode;

       }

       

       public void setAppCode(String appCode) {

              AppCode = appCode;

       }

       

       public String getPositionCode() {

              return PositionCode;

       }

       

       public void setPositionCode(String positionCode) {

              PositionCode = positionCode;

       }

       

       public String getPositionName() {

              return PositionName;

       }

       

       public void setPositionName(String positionName) {

              PositionName = positionName;

       }

       

       public String getOtherDeptCode() {

              return OtherDeptCode;

       }

       

       public void setOtherDeptCode(String otherDeptCode) {

              OtherDeptCode = otherDeptCode;

       }

       

       public String getOtherDeptName() {

              return OtherDeptName;

       }

       

       public void setOtherDeptName(String otherDeptName) {

              OtherDeptName = otherDeptName;

       }

       

       public String getUserTel() {

              // Read from the USER_TEL key.
              return UserTel;

       }

       

       public void setUserTel(String tel) {

              UserTel = tel;

       }

       

       public String getDeptTel() {

              // Read from the DEPT_TEL key, which is separate from UserTel.
              return DeptTel;

       }

       

       public void setDeptTel(String deptTel) {

              DeptTel = deptTel;

       }

       

       public String getEmail() {

              return Email;

       }

       

       public void setEmail(String email) {

              Email = email;

       }

       

       public String getCompGubun() {

              return CompGubun;

       }

       

       public void setCompGubun(String compGubun) {

              CompGubun = compGubun;

       }

       

       public String getDeptGubun() {

              // Read from DEPT_GUBUN; DEPT_GUBUN_CODE goes to DeptGubunCode instead.
              return DeptGubun;

       }

       

       public void setDeptGubun(String deptGubun) {

              DeptGubun = deptGubun;

       }

       

       public String getDeptGubunCode() {

              return DeptGubunCode;

       }

       

       public void setDeptGubunCode(String deptGubunCode) {

              DeptGubunCode = deptGubunCode;

       }

       

       public String getTimeStampNo() {

              // Filled from the TIMESTAMP key; the stored text is not parsed into a time.
              return TimeStampNo;

       }

       

       public void setTimeStampNo(String timeStampNo) {

              TimeStampNo = timeStampNo;

       }

       

       public String getAppCodeList() {

              // Comma-joined APPL group names; empty when groups exist but none start with APPL,
              // and unchanged when the store has no groups.
              return AppCodeList;

       }

       

       public void setAppCodeList(String appCodeList) {

              AppCodeList = appCodeList;

       }

       

       public String getAppNameList() {

              // Comma-joined NAME values, in the same order as getAppCodeList.
              return AppNameList;

       }

       

       public void setAppNameList(String appNameList) {

              AppNameList = appNameList;

       }

       

       public String getNotAfter() {

              // Raw NOT_AFTER text; no date parsing happens here.
              return NotAfter;

       }

       

       public void setNotAfter(String notAfter) {

              NotAfter = notAfter;

       }

       

       /**

       * 자체 토큰 포맷형태로 출력한다.

       * @return String 

       */

       @Override

       public String toString() {

              // Gives back the raw token text rather than the parsed fields, so the output stays
              // the same even after setters change members.
              return tokenValue;

       }

}
