/*
 * Callback hooks that AbsRefreshHeader.setState calls, one per handled state transition, after the
 * state check and before the new state is stored.
 */
package com.bralefen.views.listview.header;

public interface RefreshHeaderInterface {

	// 普通状态下改为准备释放
	void action_normal_to_ready();
	
	// 普通状态下改为正在刷新
	void action_normal_to_refresh();
	
	// 准备释放改为正在刷新
	void action_ready_to_refresh();
	
	// 准备释放改为普通状态
	void action_ready_to_normal();
	
	// 正在刷新改为刷新成功
	void action_refresh_to_success();
	
	// 正在刷新改为刷新失败
	void action_refresh_to_failed();
	
	// 正在刷新改为普通状态
	void action_refresh_to_normal();
	
	// 刷新成功恢复为普通状态
	void action_success_to_normal();
	
	// 刷新失败恢复为普通状态
	void action_failed_to_normal();
}
