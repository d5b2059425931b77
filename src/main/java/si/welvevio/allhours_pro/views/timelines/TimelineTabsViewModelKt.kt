package si.welvevio.allhours_pro.views.timelines
