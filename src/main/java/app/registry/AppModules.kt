package app.registry

import app.repo.update.FeedbackRemoteDataSource
import app.repo.update.FeedbackRepository
import app.repo.update.UpdateRepository
import com.dramenia.ui.viewmodel.FeedbackViewModel
import com.dramenia.ui.viewmodel.UpdateChecker
import org.koin.core.module.Module
import org.koin.dsl.module
import ub110u311du3090ubc29ub110ub110ub110ubc29.u311dubc29ub110ub110u3090u311du3090ub110.u311dubc29ub110ub110u3090u311du3090ub110.ub110ub110u311dubc29ubc29ub110.u311dubc29ub110ubc29u311dub110u3090u3090ubc29.널널ㄝ방방널

// View models, each created anew per request and flagged as a view model definition.
@JvmField
val viewModelModule: Module = module(false, false) {
    // get() is resolved by the constructor's parameter type when each instance is created, so a
    // matching definition must be registered in a loaded module.
    factory { UpdateChecker(get()) }.널널ㄝ방방널()
    factory { FeedbackViewModel(get()) }.널널ㄝ방방널()
}

// The shared data source and the repositories built on it, one instance each.
@JvmField
val repositoryModule: Module = module(false, false) {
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
