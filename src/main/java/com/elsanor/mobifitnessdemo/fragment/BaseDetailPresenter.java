package com.elsanor.mobifitnessdemo.fragment;

import com.elsanor.mobifitnessdemo.mvp.Presenter;

/**
 * Базовый класс для Presenter'а <tt>BaseDetailsFragment</tt>. Не имеет отличительных черт
 * от базового <tt>Presenter</tt> класса.
 */
public class BaseDetailPresenter<M> extends Presenter<BaseDetailsFragment<M>> {
    /**
     * Adds nothing; its type parameter must match the fragment's M.
     */
    public BaseDetailPresenter() {
    }
}
