package activityresult

typealias SlothResult = result.StandaloneResult
