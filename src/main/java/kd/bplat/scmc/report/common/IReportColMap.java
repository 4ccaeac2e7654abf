/*
 * Field, entry and operation key constants for the "scmc_report_colmap" form, which maps report
 * entity columns to source entity columns; ReportColMapEdit reads and writes its fields through
 * these keys.
 */
package kd.bplat.scmc.report.common;

/**
 * @title 报表字段映射配置接口
 */
public interface IReportColMap {
    String P_name = "scmc_report_colmap";
    String E_map_entry = "mapentry";
    String F_repo_entity = "repoentity";
    String F_src_entity = "srcentity";
    String F_map_info = "mapinfo";
    /**
     * Holds the mapping rows as JSON, one array per entry field, written by
     * ReportColMapEdit.parseMapInfo and read back by bindMapInfo.
     */
    String F_map_info_tag = "mapinfo_tag";
    
    String EF_repo_col = "repocol";
    String EF_src_col = "srccol";
    String EF_full_src_col = "fullsrccol";
    /**
     * 默认值
     */
    String EF_def_val = "defval";
    String EF_remark = "remark";
    
    // op key
    String OP_SAVE = "save";
    String OP_MODIFY = "modify";
    
    /**
	 * name 后缀
	 */
	String SUFFIX_NAME = "_name";
	
	String F_number = "number";
	String F_name = "name";
	String F_creater = "creater";
	String F_modifier = "modifier";
	String F_createdate = "createdate";
	String F_modifydate = "modifydate";
	
	String F_sysdata = "sysdata";
}
