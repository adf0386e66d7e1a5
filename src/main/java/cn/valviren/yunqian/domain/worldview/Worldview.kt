package cn.valviren.yunqian.domain.worldview
