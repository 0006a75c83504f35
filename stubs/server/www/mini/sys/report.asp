<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>问题上报</title></head>
<body><h3>问题上报</h3><p>已收到您的设备与网络信息。</p></body></html>
