package core.image.loader

typealias ImageLoader = app.imaging.loader.ImageLoader
