package app.image.loader

typealias ImageLoader = app.imaging.loader.ImageLoader
