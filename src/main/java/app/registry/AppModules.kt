package app.registry

import app.repo.update.FeedbackRemoteDataSource
import app.repo.update.FeedbackRepository
import app.repo.update.UpdateRepository
import com.dramenia.ui.viewmodel.FeedbackViewModel
import com.dramenia.ui.viewmodel.UpdateChecker
import org.koin.core.module.Module
import org.koin.dsl.module
import org.koin.androidx.viewmodel.dsl.setIsViewModel

// View models, each created anew per request and flagged as a view model definition.
@JvmField
val viewModelModule: Module = module(false, false) {
    // get() is resolved by the constructor's parameter type when each instance is created, so a
    // matching definition must be registered in a loaded module.
    factory { UpdateChecker(get()) }.setIsViewModel()
    // Being a factory, a new view model instance is built on every lookup.
    factory { FeedbackViewModel(get()) }.setIsViewModel()
}

// The shared data source and the repositories built on it, one instance each.
@JvmField
val repositoryModule: Module = module(false, false) {
    // A single is created on first lookup and then reused. Koin resolves on demand, so its place
    // before the repositories is not required.
    single { FeedbackRemoteDataSource() }
    // Each repository's get() resolves the one shared FeedbackRemoteDataSource, so both
    // repositories use the same instance.
    single { UpdateRepository(get()) }
    single { FeedbackRepository(get()) }
}

/**
 * Both modules must be loaded together, since viewModelModule resolves its dependencies from repositoryModule.
 */
val appModules: List<Module> = listOf(viewModelModule, repositoryModule)
