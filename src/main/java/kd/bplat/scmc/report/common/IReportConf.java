/*
 * Key constants and fixed code values for the "scmc_report_conf" report configuration: header
 * fields, the four entries (returned columns, joined entities, source mappings, plugins),
 * operation keys and data-segment fields. Code values are stored as strings, so comparisons must
 * use these exact literals rather than numbers or booleans. ReportConfList uses the report,
 * sysdata and clone/enable/disable keys from here to drive cloning and list refresh.
 */
package kd.bplat.scmc.report.common;

/**
 * @title 报表统一配置接口
 */
public interface IReportConf {
    String P_name = "scmc_report_conf";
	
	String F_report = "report";
	String F_repo = "repo";
	String F_status = "status";
	String F_number = "number";
	String F_name = "name";
	String F_creater = "creater";
	String F_modifier = "modifier";
	String F_createdate = "createdate";
	String F_modifydate = "modifydate";
	
	
	// status
	String STATUS_ENABLE = "1";
	/**
	 * Stored as the strings "1" and "0", not as a boolean.
	 */
	String STATUS_DISABLE = "0";
	
	/***************** 返回列配置 ************************/
	String E_cols_entry = "colsentry";
	/**
	 * 报表返回列字段
	 */
	String EF_repo_col = "repo_col";
	/**
	 * 报表列名
	 */
	String EF_col_name = "colname";
	/**
	 * 列计算类型：A 维度，B 数值，C 自定义，D 离散值
	 */
	String EF_cal_type = "caltype";
	/**
	 * 默认显示
	 */
	String EF_def_show = "defshow";
	
	String EF_is_summary = "issummary";
	
	/**
	 * 关联基础资料显示属性
	 */
	String EF_show_prop = "showprop";
	
	/**
	 * 关联基础资料显示属性
	 */
	String EF_show_ref_props = "showrefprops";
	
	/*************************关联实体 ********************************/
	
	String E_join_entry = "joinentry";
	String EF_join_entity = "joinentity";
	/**
	 * 关联若干字段
	 */
	String EF_join_fs_set = "joinfsset";
	String EF_join_block_status = "joinblockstatus";
	String EF_join_datafs_tag = "joindatafs_tag";
	
	/************************字段映射关系设置**********************/
	
	String E_src_entry = "srcentry";
	String EF_src_entity = "srcentity";
	String EF_src_type = "srctype";
	String EF_col_map = "colmap";
	String EF_fs_set = "fsset";
	String EF_block_status = "blockstatus";
	String EF_datafs_tag = "datafs_tag";
	String EF_block_number = "blocknumber";
	
	/************************插件工具集**********************/
	String E_plugin_entry = "pluginentry";
	String EF_plugin_status = "pluginstatus";
	String EF_plugin_class = "pluginclass";
	
	/**
	 * name 后缀
	 */
	String SUFFIX_NAME = "_name";
	
	String F_time_out = "timeout";
	String F_REQ_LIMIT = "reqlimit";
		// field value
	String DEF_SHOW_TRUE = "1";
	String DEF_SHOW_FALSE = "0";
	
	/***cal type***/
	//维度
	String CAL_TYPE_DIM = "A";
	//数值
	String CAL_TYPE_NUM = "B";
	/**
	 * 自定义
	 */
	String CAL_TYPE_CAL = "C";
	/**
	 * 离散值
	 */
	String CAL_TYPE_DIS = "D";
	
	/*** 显示属性字段常量 ***/
	String SHOW_PROP_AUTO = "0";
	String SHOW_PROP_NAME = "1";
	String SHOW_PROP_NO = "2";
	String SHOW_PROP_NAME_NO = "3";
	String SHOW_PROP_NO_NAME = "4";
	
	// op key
	String OP_enable = "enable";
	String OP_disable = "disable";
	String OP_refresh = "refresh";
	String OP_clone_conf = "cloneconf";
	/**
	 * ReportConfList intercepts this key, checks for existing configurations and asks for
	 * confirmation, then runs OP_clone_conf.
	 */
	String OP_clone_conf_pop = "cloneconfpop";
	
	// 基础字段
	String F_sysdata = "sysdata";
	
	String EF_DATASEGORG = "datasegorg";
	String EF_DATASEGORG_NAME = "datasegorgname";
	String EF_DATASEG_TYPE = "datasegtype";
	String EF_DATACTRLSTRATEGY= "datactrlstrategy";
	String F_srcconfid="srcconfid";
	
}
