<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>系统帮助</title></head>
<body><h3>系统帮助</h3><p>网络设置、开机启动与通知的说明。</p></body></html>
