package app.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

/**
 * **Base Fragment:** Base para todos os fragments do aplicativo. Tem lógica para carregar os dados ou não.
 *
 * Checa automaticamente se os dados já foram carregados para não sobrecarregar os fragments.
 **/
abstract class BaseFragment : Fragment() {
    /**
     * Reset in onDestroyView, so a view recreated after the back stack runs setupViews and
     * setupData again; otherwise the new view would stay empty.
     */
    private var isLoaded = false

    abstract fun getLayoutId(): Int

    /** Subclasses build their views in initView or initViews, and load in initData, onVisible or onRetry. */
    open fun setupViews() {
        initView()
        initViews()
    }

    open fun setupData() {
        initData()
        onVisible()
        onRetry()
    }

    open fun initView() {}
    open fun initViews() {}
    open fun initData() {}
    open fun onVisible() {}
    open fun onRetry() {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(getLayoutId(), container, false)

    /**
     * The flag follows the view, not the fragment instance, which can outlive several views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        isLoaded = false
    }

    override fun onResume() {
        super.onResume()
        // Só carrega os dados se ainda não carregou e o fragment está visível
        if (isLoaded || isHidden) return
        // Runs only from onResume, so the first load waits until the fragment is resumed and not
        // hidden.
        loadData()
        isLoaded = true
    }

    /**
     * setupViews runs before setupData, so data is bound to views that already exist.
     */
    private fun loadData() {
        setupViews()
        setupData()
    }

}
