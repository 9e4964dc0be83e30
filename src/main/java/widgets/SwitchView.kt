package widgets

typealias SwitchView = views.SwitchView
