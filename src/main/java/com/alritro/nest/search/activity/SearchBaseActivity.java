package com.alritro.nest.search.activity;

import com.alritro.nest.BasicActivity;

/**
 * 搜索界面(搜索首页与分类搜索结果页)的基类
 */
public class SearchBaseActivity extends BasicActivity {
}
