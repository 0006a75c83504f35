<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>意见反馈</title></head>
<body><h3>意见反馈</h3><p>欢迎提出您的意见和建议。</p></body></html>
