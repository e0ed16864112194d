/*
 * Plain holder for five typed lists with getters and setters. No list is created here, so each
 * getter returns null until its setter runs. The setters keep the caller's list itself, so later
 * changes to that list show through.
 */
package com.alsabex.nj.sdgh.lct.entiy;

import java.util.List;

/**
 * 基础信息
 */
public class TBaseInfo {
	// 货物种类
	private List<THwzl> tHwzls;
	// 应急请求单
	private List<TYjqqd> tYjqqds;
	// 管理单位
	private List<TGldw> tGldws;
	private List<TCzs> tCzs;
	// 发票
	private List<TFp> tFps;

	public List<THwzl> gettHwzls() {
		return tHwzls;
	}

	public void settHwzls(List<THwzl> tHwzls) {
		this.tHwzls = tHwzls;
	}

	public List<TYjqqd> gettYjqqds() {
		return tYjqqds;
	}

	public void settYjqqds(List<TYjqqd> tYjqqds) {
		this.tYjqqds = tYjqqds;
	}

	public List<TGldw> gettGldws() {
		return tGldws;
	}

	public void settGldws(List<TGldw> tGldws) {
		this.tGldws = tGldws;
	}

	public List<TCzs> gettCzs() {
		return tCzs;
	}

	public void settCzs(List<TCzs> tCzs) {
		this.tCzs = tCzs;
	}

	public List<TFp> gettFps() {
		return tFps;
	}

	public void settFps(List<TFp> tFps) {
		this.tFps = tFps;
	}


}
