/*
 * Key constants for the "scmc_rpt_joinentity" join entity configuration: header fields, the
 * mapping entry's columns, JSON and SQL tag fields, and the save and modify operation keys.
 */
package kd.bplat.scmc.report.common;

/**
 * @title 报表关联实体配置接口
 */
public interface IReportJoinEntity {
    String P_name = "scmc_rpt_joinentity";
    String E_map_entry = "mapentry";
    String F_repo_entity = "repoentity";
    String F_map_info = "mapinfo";
    String F_map_info_tag = "mapinfo_tag";
    String F_sql_info = "sqlinfo";
    String F_sql_info_tag = "sqlinfo_tag";
    
    // entry entity field key
    String EF_repo_col = "repocol";
    String EF_src_col = "srccol";
    String EF_def_val = "defval";
    String EF_remark = "remark";
    
    // op key
    String OP_SAVE = "save";
    String OP_MODIFY = "modify";
    
    /**
     * Same value as in IReportColMap, appended to a field key to name its display-text companion
     * field.
     */
    String SUFFIX_NAME = "_name";
    
    String F_number = "number";
	String F_name = "name";
	String F_creater = "creater";
	String F_modifier = "modifier";
	String F_createdate = "createdate";
	String F_modifydate = "modifydate";
	
	String F_sysdata = "sysdata";
	String F_loadtype = "loadtype";
	
	String SELECT_SQL = "selectsql";
}
