package com.belrazo.binder.ui.page;

/**
 * The view of one page, as its presenter holds it between onViewCreate and onViewDestroy.
 */
public interface PageView {
}
